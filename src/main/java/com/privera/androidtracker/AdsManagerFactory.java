/*
 * Returns an AdmobAdsManager only for the exact, case-sensitive string "admob"; null or any other
 * name yields null, so callers must check the result.
 */
package com.privera.androidtracker;

public class AdsManagerFactory {
	public static AdsManager getAdsManager(String ad_platform){
		if(ad_platform!=null){
			if(ad_platform.equals("admob")){
				return new AdmobAdsManager();
			}
		}
		return null;
	}
}

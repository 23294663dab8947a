/*
 * Abstract contract for an ad backend: callers get an implementation, give it a layout, then drive
 * banner setup, banner visibility and interstitial loading and display through it.
 */
package com.privera.androidtracker;

import android.app.Activity;
import android.widget.LinearLayout;

public abstract class AdsManager 
{
	/**
	 * Container set through setLayout for subclasses to use; it stays null until setLayout is
	 * called.
	 */
	protected LinearLayout layout;
	public void setLayout(LinearLayout new_layout){
		this.layout = new_layout;
	}
	
	public abstract void setupAds(String adUnitId, String position, Activity act);
	public abstract void showAd();
	public abstract void hideAd();
	public abstract void disableAds();
	public abstract int getWidthBanner();
	public abstract int getHeightBanner();
	public abstract void destroy();

	
	public abstract void createInterstitial(String unit_id,Activity act);
	public abstract void showInterstitial();
	public abstract void showInterstitial(String unit_id);
	public abstract boolean isInterstitialReady();
	public abstract boolean isInterstitialReady(String unit_id);
}

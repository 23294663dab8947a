/*
 * Shows a Google Mobile Ads banner and any number of interstitials for a Unity game on Android,
 * and reports interstitial closes back to Unity. For the banner, setupAds must run first: it adds
 * the inherited layout to the activity, puts the banner in it and loads an ad while keeping it
 * hidden. After that, showAd, hideAd and disableAds toggle the banner's visibility or detach it.
 * Interstitials are stored per ad unit id, reloaded after each close, and shown on the UI thread
 * of the activity passed in last.
 */
package com.privera.androidtracker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AdmobAdsManager extends AdsManager
{

	private AdView adView;
	 AdRequest adr;
	 /**
	  * True after disableAds has removed the banner from the layout, which tells showAd to add it
	  * back before showing it.
	  */
	 private boolean ads_disabled = false;
	 
	 /**
	  * Interstitials keyed by ad unit id; creating one for an id that is already present replaces
	  * the earlier entry.
	  */
	 Hashtable<String,InterstitialAd> interstitials = new Hashtable<String,InterstitialAd>();
	 /**
	  * Activity from the latest setupAds or createInterstitial call, used to reach the UI thread
	  * when an interstitial is shown.
	  */
	 Activity current_activity;
	
	@Override
	public int getHeightBanner()
	{
		// Zero when no banner exists; a banner that has not been laid out yet also reports zero.
		if(adView != null)
		{
			return adView.getHeight();
		}
		return 0;
	}
	@Override
	public int getWidthBanner()
	{
		if(adView != null)
		{
			return adView.getWidth();
		}
		return 0;
	}
	
	@Override
	public void destroy()
	{
		if(adView != null)
		{
			adView.destroy();
			adView = null;
		}

		InterstitialAd interstitial;
		Iterator<Map.Entry<String,InterstitialAd>> e = interstitials.entrySet().iterator(); 
		while(e.hasNext())
		{
			Map.Entry<String,InterstitialAd> entry = e.next(); 
			interstitial = entry.getValue();
		}
		interstitials = null;
	}
	
	
	@Override
	public void showAd() {
		if(this.adView!=null){
			if(ads_disabled){
				this.ads_disabled = false;
				// disableAds removed the view from the layout, so it must be attached again before
				// it can become visible.
				layout.addView(this.adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			this.adView.resume();
			this.adView.setVisibility(View.VISIBLE);
			this.adView.bringToFront();
		}
	}


	@Override
	public void hideAd() {
		if(this.adView!=null){
			// Pausing plus GONE keeps the view in the layout, unlike disableAds, so showAd only
			// has to resume it.
			this.adView.pause();
			this.adView.setVisibility(View.GONE);
		}
	}


	@Override
	public void disableAds() {
		if(this.layout!=null&&this.adView!=null){
			this.ads_disabled = true;
			this.layout.removeView(this.adView);
		}
	}



	@Override
	public void setupAds(String adUnitId, String position, Activity act) {
		this.current_activity = act;
		this.adr = new AdRequest.Builder().build();
	    // A null or empty unit id creates no banner and leaves adView null, so the show, hide and
	    // size methods then do nothing.
	    if(adUnitId!=null&&!adUnitId.equals("")){
	        // The two-letter code picks the layout's gravity: the first letter is top, middle or
	        // bottom, and the second is left, centre or right. Any other code, such as "MC", falls
	        // back to top-right.
	        if(position.equals("TL")){
	        	setAdPositionTL();
	        }
	        else if(position.equals("TC")){
	        	setAdPositionTC();
	        }
	        else if(position.equals("TR")){
	        	setAdPositionTR();
	        }
	        else if(position.equals("ML")){
	        	setAdPositionML();
	        }
	        else if(position.equals("MR")){
	        	setAdPositionMR();
	        }
	        else if(position.equals("BL")){
	        	setAdPositionBL();
	        }
	        else if(position.equals("BC")){
	        	setAdPositionBC();
	        }
	        else if(position.equals("BR")){
	        	setAdPositionBR();
	        }
	        else
	        	this.layout.setGravity(Gravity.RIGHT | Gravity.TOP);
	        
	        
	        
	        // The full-screen layout goes over the activity's content, and its gravity decides
	        // where the wrap-content banner sits.
	        act.addContentView(this.layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        adView = new AdView(act);
	        adView.setAdUnitId(adUnitId);
	        
	        this.layout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        adView.setAdListener(new AdListener() {
	          @Override
	          public void onAdLoaded() {
	          }
	        });
	        
	        // The ad is requested now, but the view stays GONE until showAd is called.
	        adView.loadAd(new AdRequest.Builder().build());
	        adView.setVisibility(View.GONE);
	        this.layout.bringToFront();
	    }
	    // Reset even when no banner was created, so a later showAd does not try to re-add a view.
	    this.ads_disabled = false;
	}

	public void setAdPositionTL() {
		this.layout.setGravity(Gravity.TOP | Gravity.LEFT);
	}
	public void setAdPositionTC() {
		this.layout.setGravity(Gravity.CENTER | Gravity.TOP);
	}
	public void setAdPositionTR() {
		this.layout.setGravity(Gravity.RIGHT | Gravity.TOP);
	}
	public void setAdPositionML() {
		this.layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}
	public void setAdPositionMR() {
		this.layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
	}
	public void setAdPositionBL() {
		this.layout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	}
	public void setAdPositionBC() {
		this.layout.setGravity(Gravity.CENTER | Gravity.BOTTOM);
	}
	public void setAdPositionBR() {
		this.layout.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
	}
	
	
	
	
	@Override
	public void createInterstitial(String unit_id,Activity act) {
		this.current_activity = act;
		final InterstitialAd interstitial = new InterstitialAd(act);
	    interstitial.setAdUnitId(unit_id);
	    // After each close a new ad is requested, so the same entry can be shown again, and Unity
	    // is told that the interstitial was hidden.
	    interstitial.setAdListener(new AdListener() {
	      @Override
	      public void onAdClosed() { 
	    	  AdRequest adRequest = new AdRequest.Builder().build();
	    	  interstitial.loadAd(adRequest);
	    	  UnityPlayer.UnitySendMessage("mobileIntegration", "interstitialDidHid", "");
	      }
	    });
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	    interstitials.put(unit_id, interstitial);
	}

	
	@Override
	public void showInterstitial() {
		if(interstitials.size()>0){
			// Uses whichever key the table enumerates first. With one interstitial that is the one
			// created; with several, the choice follows hash order, not creation order.
			showInterstitial(interstitials.keys().nextElement());
		}
	}
	
	@Override
	public void showInterstitial(String unit_id){
		final InterstitialAd interstitial = interstitials.get(unit_id);
		if(interstitial!=null){
			// The ad is shown on the UI thread. An ad that has not loaded yet is silently skipped,
			// so callers can check isInterstitialReady first.
			this.current_activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	if (interstitial.isLoaded()) {
	            		interstitial.show();
	            	} 
	            }
	         });
		}
	}

	
	@Override
	public boolean isInterstitialReady() 
	{
		if(interstitials.size()>0){
			return isInterstitialReady(interstitials.keys().nextElement());
		}
		return false;
	}
	
	@Override
	public boolean isInterstitialReady(String unit_id) {
		InterstitialAd interstitial = interstitials.get(unit_id);
		if(interstitial!=null){
			return interstitial.isLoaded();
		}
		return false;
	}
}

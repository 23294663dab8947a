/*
 * Wraps one Tappx interstitial for Unity. The constructor configures it on the UI thread with a
 * listener that forwards load, failure, open, close and leave events to a named Unity object, and
 * showInterstitial displays it.
 */
package com.tappx.unity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.tappx.TAPPXAdInterstitial;
import com.unity3d.player.UnityPlayer;

public class interstitialTappx
{
	private PublisherInterstitialAd         adInterstitial;
	private String							TappxAdUnitId  = "";
	private Activity 						activity = null;
	private String                          mCallbackName;
	
	public interstitialTappx(String n_TappxAdUnitId, String gObjectName) 
	{
		TappxAdUnitId = n_TappxAdUnitId; mCallbackName = gObjectName;
		
		// Captures the Unity activity once; both the configure step and the show step run on its
		// UI thread.
		activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
        {
			@Override public void run()
			{
				// The returned ad is stored for showInterstitial. Listener messages go out only
				// when a callback name was supplied, and failures carry the error code as a
				// decimal string.
				adInterstitial = TAPPXAdInterstitial.Configure(activity, TappxAdUnitId, new AdListener()
	 	        {
		 	        @Override public void onAdLoaded() 
			        {
		 	        	if(mCallbackName != null)UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialLoaded", "");
			        }
			        @Override public void onAdFailedToLoad(int errorCode) 
			        {
			        	if(mCallbackName != null)UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialFailedToLoad", Integer.toString(errorCode));
			        }
			        @Override public void onAdLeftApplication()
			        {
			        	if(mCallbackName != null)UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialLeftApplication", "");
			        }
			        @Override public void onAdOpened()
			        {
			        	if(mCallbackName != null)UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialOpened", "");
			        }
			        @Override public void onAdClosed()
			        {
			        	if(mCallbackName != null)UnityPlayer.UnitySendMessage(mCallbackName, "InterstitialClosed", "");
			        }
			    });
            } 
        });
	
		
	}
	
	public void showInterstitial()
	{
		// The constructor and this method both post to the same UI thread in call order. So when
		// this is called after the constructor, Configure has already run and set adInterstitial
		// before Show runs.
		activity.runOnUiThread(new Runnable(){
			@Override public void run(){
				TAPPXAdInterstitial.Show(adInterstitial);
			}
		});	
	}
}

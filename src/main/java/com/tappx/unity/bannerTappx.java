/*
 * Wraps one Tappx banner for Unity. The constructor builds and shows it on the UI thread, the
 * listener forwards ad events as messages to a named Unity object, and hideBannerGONE destroys it.
 * A flag tracks visibility: it is set on load and cleared on hide.
 */
package com.tappx.unity;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.TAPPXAdBanner;
import com.unity3d.player.UnityPlayer;

public class bannerTappx
{
	private PublisherAdView         adBanner;
	private String                  TappxAdUnitId  = "";
	private Activity                activity;
	private TAPPXAdBanner.AdPosition positionBanner;
	private boolean                 position;
	private boolean                 isbannerVisible = false;
	private String                  mCallbackName;

	public bannerTappx(String n_TappxAdUnitId, boolean n_position, String gObjectName)
	{
		mCallbackName = gObjectName;
		position = n_position;
		TappxAdUnitId = n_TappxAdUnitId;
		// A true flag places the banner at the top; false places it at the bottom.
		if(position) positionBanner = TAPPXAdBanner.AdPosition.POSITION_TOP;
		else positionBanner = TAPPXAdBanner.AdPosition.POSITION_BOTTOM;
		
		// UnityPlayer.currentActivity must be non-null at construction; every later UI call goes
		// through this saved activity.
		activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable()
        {
			@Override public void run()
			{
				// On this first run adBanner is still null, so ConfigureAndShow gets no existing
				// view. The view it returns becomes the banner used by the listener and by
				// hideBannerGONE.
				adBanner = TAPPXAdBanner.ConfigureAndShow(activity, adBanner, TappxAdUnitId, positionBanner, false, new AdListener()
				 	{
				 		@Override public void onAdLoaded() 
						{
							isbannerVisible = true;
							adBanner.setVisibility(View.VISIBLE);
							// Each event is sent only when a callback object name was given; a
							// null name silences all of them.
							if(mCallbackName != null) UnityPlayer.UnitySendMessage(mCallbackName, "OnAdLoaded", "");
							
						}
						@Override public void onAdFailedToLoad(int errorCode) 
						{
							// The error code is sent as its decimal string, because
							// UnitySendMessage carries a single string argument.
							if(mCallbackName != null) UnityPlayer.UnitySendMessage(mCallbackName, "OnAdFailedToLoad", Integer.toString(errorCode));
						}
						@Override public void onAdLeftApplication()
						{
							//Left application
							if(mCallbackName != null) UnityPlayer.UnitySendMessage(mCallbackName, "OnAdLeftApplication", "");
						}
						@Override public void onAdOpened()
						{
							// Ad opened
							if(mCallbackName != null) UnityPlayer.UnitySendMessage(mCallbackName, "OnAdOpened", "");
						}
						@Override public void onAdClosed()
						{
							//Ad closed
							if(mCallbackName != null) UnityPlayer.UnitySendMessage(mCallbackName, "OnAdClosed", "");
						}
		        });
            } 
        });
	}
	public boolean isBannerVisible()
	{
		return isbannerVisible;
	}
	public void hideBannerGONE ()
	{
		activity.runOnUiThread(new Runnable()
        {
			@Override public void run()
			{
				isbannerVisible = false;
				TAPPXAdBanner.Destroy(adBanner); 
            } 
        });
	}
}

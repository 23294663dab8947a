// Stand-in for the Tappx SDK's interstitial (an ad service, not served): makes and loads a DFP interstitial and shows it.
package com.tappx;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class TAPPXAdInterstitial {
	public static PublisherInterstitialAd Configure(Activity activity, String adUnitId, AdListener listener) {
		PublisherInterstitialAd interstitial = new PublisherInterstitialAd(activity);
		interstitial.setAdUnitId(adUnitId);
		interstitial.setAdListener(listener);
		interstitial.loadAd(new AdRequest.Builder().build());
		return interstitial;
	}

	public static void Show(PublisherInterstitialAd interstitial) {
		if (interstitial != null) interstitial.show();
	}
}

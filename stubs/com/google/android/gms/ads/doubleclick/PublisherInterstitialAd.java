// Stand-in for DFP's interstitial (an ad service, not served): behaves as the AdMob interstitial stand-in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
	public PublisherInterstitialAd(Context context) {
		super(context);
	}
}

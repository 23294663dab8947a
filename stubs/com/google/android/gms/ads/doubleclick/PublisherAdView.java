// Stand-in for DFP's banner view (an ad service, not served): behaves as the AdMob banner stand-in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
	public PublisherAdView(Context context) {
		super(context);
	}
}

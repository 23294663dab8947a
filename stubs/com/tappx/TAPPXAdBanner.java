// Stand-in for the Tappx SDK's banner (an ad service, not served): puts a DFP banner at the top or bottom of the activity and loads it.
package com.tappx;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TAPPXAdBanner {
	public enum AdPosition { POSITION_TOP, POSITION_BOTTOM }

	public static PublisherAdView ConfigureAndShow(Activity activity, PublisherAdView adView, String adUnitId, AdPosition position, boolean autoShow, AdListener listener) {
		Destroy(adView);
		PublisherAdView banner = new PublisherAdView(activity);
		banner.setAdUnitId(adUnitId);
		banner.setAdListener(listener);
		int gravity = Gravity.CENTER_HORIZONTAL | (position == AdPosition.POSITION_TOP ? Gravity.TOP : Gravity.BOTTOM);
		activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		banner.loadAd(new AdRequest.Builder().build());
		return banner;
	}

	public static void Destroy(PublisherAdView adView) {
		if (adView == null) return;
		if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
		adView.destroy();
	}
}

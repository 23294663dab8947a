/*
 * Robolectric tests of the ads layer. They cover the AdMob manager's banner placement and
 * visibility cycle, its rules for unknown platforms, positions and empty unit ids, and
 * interstitial readiness per unit id. They also check that the Tappx banner and interstitial
 * report their events to a named Unity object. Each test builds a fresh resumed game activity, and
 * results of loads are checked only after idle().
 */
package com.privera.androidtracker;

import static com.privera.androidtracker.UnityLog.idle;
import static com.privera.androidtracker.UnityLog.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.unity.bannerTappx;
import com.tappx.unity.interstitialTappx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private final UnityGamesActivity game = Robolectric.buildActivity(UnityGamesActivity.class).setup().get();
	private final LinearLayout layout = new LinearLayout(game);

	/**
	 * Sets up an AdMob banner in the shared layout and idles, so the ad view is already the
	 * layout's first child when the test inspects it.
	 */
	private AdsManager banner(String unitId, String position) {
		AdsManager ads = AdsManagerFactory.getAdsManager("admob");
		ads.setLayout(layout);
		ads.setupAds(unitId, position, game);
		idle();
		return ads;
	}

	@Test
	public void admobBannerIsPlacedShownHiddenDisabledAndShownAgain() {
		AdsManager ads = banner("banner-1", "BL");
		// The position code BL becomes bottom-left gravity on the wrapping layout, and that layout
		// is attached to the content view.
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, layout.getGravity());
		assertSame(game.findViewById(android.R.id.content), layout.getParent());
		View ad = layout.getChildAt(0);
		// A freshly set-up banner stays GONE until showAd.
		assertEquals(View.GONE, ad.getVisibility());
		ads.showAd();
		assertEquals(View.VISIBLE, ad.getVisibility());
		idle();
		// Width and height are non-zero only once the shown ad has been laid out during idle().
		assertTrue(ads.getWidthBanner() > 0 && ads.getHeightBanner() > 0);
		ads.hideAd();
		assertEquals(View.GONE, ad.getVisibility());
		// disableAds detaches the ad view, and the next showAd re-attaches that same instance
		// rather than a new one.
		ads.disableAds();
		assertEquals(0, layout.getChildCount());
		ads.showAd();
		assertSame(ad, layout.getChildAt(0));
		assertEquals(View.VISIBLE, ad.getVisibility());
		idle();
		assertTrue(ads.getHeightBanner() > 0);
		ads.destroy();
		assertEquals(0, ads.getWidthBanner());
	}

	@Test
	public void bannerRulesForPlatformPositionAndId() {
		assertNull(AdsManagerFactory.getAdsManager("iad"));
		assertNull(AdsManagerFactory.getAdsManager(null));
		// An unknown position code such as XX falls back to top-right.
		banner("banner-2", "XX");
		assertEquals(Gravity.RIGHT | Gravity.TOP, layout.getGravity());
		LinearLayout empty = new LinearLayout(game);
		AdsManager none = AdsManagerFactory.getAdsManager("admob");
		none.setLayout(empty);
		// An empty unit id attaches nothing, and the banner width stays at 0.
		none.setupAds("", "TL", game);
		assertNull(empty.getParent());
		assertEquals(0, none.getWidthBanner());
	}

	@Test
	public void interstitialLoadsShowsTellsUnityAndLoadsTheNext() {
		AdsManager ads = AdsManagerFactory.getAdsManager("admob");
		assertFalse(ads.isInterstitialReady());
		ads.createInterstitial("inter-1", game);
		assertFalse(ads.isInterstitialReady("inter-1"));
		idle();
		assertTrue(ads.isInterstitialReady());
		ads.showInterstitial();
		// Showing sends interstitialDidHid with an empty payload and starts the next load, so
		// readiness stays false until the next idle().
		assertEquals(Arrays.asList(""), sent("mobileIntegration", "interstitialDidHid"));
		assertFalse(ads.isInterstitialReady("inter-1"));
		idle();
		assertTrue(ads.isInterstitialReady("inter-1"));
		assertFalse(ads.isInterstitialReady("other"));
	}

	@Test
	public void tappxBannerReportsToItsUnityObject() {
		bannerTappx tappx = new bannerTappx("tappx-1", true, "TappxAds");
		idle();
		assertEquals(1, sent("TappxAds", "OnAdLoaded").size());
		assertTrue(tappx.isBannerVisible());
		ViewGroup content = game.findViewById(android.R.id.content);
		// The Tappx banner is the content view's last child: a PublisherAdView with top vertical
		// gravity.
		View ad = content.getChildAt(content.getChildCount() - 1);
		assertTrue(ad instanceof PublisherAdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		// hideBannerGONE both clears visibility and removes the view from its parent.
		tappx.hideBannerGONE();
		assertFalse(tappx.isBannerVisible());
		assertNull(ad.getParent());
	}

	@Test
	public void tappxInterstitialReportsLoadedOpenedAndClosed() {
		interstitialTappx tappx = new interstitialTappx("tappx-2", "TappxAds");
		idle();
		assertEquals(1, sent("TappxAds", "InterstitialLoaded").size());
		// Opened and Closed are each sent once, right after showing, with no idle() in between.
		tappx.showInterstitial();
		assertEquals(1, sent("TappxAds", "InterstitialOpened").size());
		assertEquals(1, sent("TappxAds", "InterstitialClosed").size());
	}
}

/*
 * Robolectric tests of the Alerts helper that the game activity creates. They check which launch
 * shows the changelog or the rate dialog and what its buttons do, how manifest parameters are
 * read, and the Google Analytics hits it logs. They also cover the AppsFlyer variant, which
 * reports the launch and each event to both services. Analytics output is checked through the last
 * message logged under each library's tag.
 */
package com.privera.androidtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.privera.appsflyer.AlertsAppsFlyer;
import com.privera.appsflyer.AppsFlyerTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
	private final UnityGamesActivity game = Robolectric.buildActivity(UnityGamesActivity.class).setup().get();

	/**
	 * Each call counts as one launch. It returns the dialog it opened, or null when the latest
	 * dialog is still the one from before the call, meaning nothing new was shown.
	 */
	private AlertDialog launch(String message) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		game.createAlerts("prefs", "UA-1").initialize("Rate", message, "Yes", "Later", "market://details?id=x", "News", "Changes");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		return shown == before ? null : shown;
	}

	private String lastLog(String tag) {
		java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		return items.get(items.size() - 1).msg;
	}

	@Test
	public void changelogOnANewVersionThenRateOnEveryFourthLaunchUntilRated() {
		// Launch 1 shows the changelog, launches 2 and 3 show nothing, and launch 4 shows the rate
		// dialog. After Later, launch 8 is a rate turn but its empty message shows nothing, so
		// launch 12 shows the dialog again.
		AlertDialog changelog = launch("Like it?");
		assertEquals("News 3", shadowOf(changelog).getTitle().toString());
		assertEquals("Changes", shadowOf(changelog).getMessage().toString());
		assertNull(launch("Like it?"));
		assertNull(launch("Like it?"));
		AlertDialog rate = launch("Like it?");
		assertEquals("Rate", shadowOf(rate).getTitle().toString());
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		UnityLog.idle();
		assertFalse(rate.isShowing());
		for (int i = 5; i < 8; i++) assertNull(launch("Like it?"));
		assertNull(launch(""));
		for (int i = 9; i < 12; i++) assertNull(launch("Like it?"));
		rate = launch("Like it?");
		// Rating opens the market link and stores GameRated. After that no dialog appears on later
		// launches, including the rate turn at 16.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityLog.idle();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=x", market.getDataString());
		assertTrue(game.getSharedPreferences("prefs", 0).getBoolean("GameRated", false));
		for (int i = 13; i <= 16; i++) assertNull(launch("Like it?"));
	}

	@Test
	public void manifestParametersLoseTheirNumPrefix() {
		assertEquals("123456789012345", game.getManifestParam("facebook_app_id"));
		assertEquals("numberisland", game.getManifestParam("game_name"));
		// A missing key gives an empty string, not null.
		assertEquals("", game.getManifestParam("missing"));
	}

	@Test
	public void analyticsHitsGoThroughOneTrackerPerName() {
		Alerts alerts = game.createAlerts("prefs", "UA-7");
		alerts.trackEvent("level", "won", "3", 10);
		// Event hits log the tracker id, a null screen, and the hit fields in sorted key order.
		assertEquals("UA-7 screen=null {action=won, category=level, label=3, type=event, value=10}", lastLog("GoogleAnalytics"));
		alerts.trackECommerce("gems", 1.5f, "android", "EUR");
		// An e-commerce hit is logged as an item on the transaction screen, with quantity 1 and
		// the sku equal to the name. The transaction id is matched with \d+ rather than a fixed
		// value.
		assertTrue(lastLog("GoogleAnalytics").matches("UA-7 screen=transaction \\{currency=EUR, name=gems, price=1.5, quantity=1, sku=gems, transactionId=\\d+, type=item\\}"));
		alerts.trackPageView("shop");
		assertEquals("UA-7 screen=shop {type=screenview}", lastLog("GoogleAnalytics"));
		// Trackers are cached per TrackerName, so repeated lookups return the same instance.
		assertSame(alerts.getTracker(Alerts.TrackerName.APP_TRACKER), alerts.getTracker(Alerts.TrackerName.APP_TRACKER));
	}

	@Test
	public void appsFlyerTrackerSendsTheLaunchAndEventsToBothServices() {
		Activity tracker = Robolectric.buildActivity(AppsFlyerTracker.class).setup().get();
		// The launch is logged as soon as the tracker activity is set up, before any Alerts exist.
		assertTrue(lastLog("AppsFlyerLib").startsWith("YOUR_APPSFLYER_KEY launch"));
		Alerts alerts = ((AppsFlyerTracker) tracker).createAlerts("prefs", "UA-9");
		assertTrue(alerts instanceof AlertsAppsFlyer);
		alerts.trackEvent("shop", "buy", "", 5);
		// Event names join category and action with an underscore and carry the value. When the
		// action is empty, the label takes its place, as in shop_gems=2.
		assertEquals("YOUR_APPSFLYER_KEY event shop_buy=5", lastLog("AppsFlyerLib"));
		assertTrue(lastLog("GoogleAnalytics").contains("category=shop"));
		alerts.trackEvent("shop", "", "gems", 2);
		assertEquals("YOUR_APPSFLYER_KEY event shop_gems=2", lastLog("AppsFlyerLib"));
		alerts.trackPageView("menu");
		assertEquals("YOUR_APPSFLYER_KEY event pageview=menu", lastLog("AppsFlyerLib"));
		assertEquals("UA-9 screen=menu {type=screenview}", lastLog("GoogleAnalytics"));
	}
}

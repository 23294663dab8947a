/*
 * Walks one session in order: a rate alert and an analytics event, manifest and store catalogue
 * lookups, Play Games sign-in with a score and a leaderboard load, and then an AdMob banner. It
 * prints the results rather than asserting them.
 */
package com.privera.androidtracker;

import static com.privera.androidtracker.UnityLog.idle;

import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The Unity game's part: start the plug-in's main activity and call it as a game script does.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void playTheGame() {
		// Bound before the activity is built, and before setProductsIAB looks up coins_100.
		UnityLog.bindStore("coins_100", "0.99 EUR");
		UnityGamesActivity game = Robolectric.buildActivity(UnityGamesActivity.class).setup().get();
		idle();

		Alerts alerts = game.createAlerts("UPlayPrefs", "UA-0000-1");
		alerts.initialize("Rate us", "Do you like it?", "Rate", "Later", "market://details?id=com.privera", "What's new", "Faster levels");
		alerts.trackEvent("game", "start", "", 1);
		System.out.println("manifest game_name: " + game.getManifestParam("game_name"));
		System.out.println("catalogue: " + game.setProductsIAB("[\"coins_100\"]", "[]"));

		game.signInGames();
		idle();
		game.sendScoreGame("lb_top", 1200);
		game.loadLeaderboardDataGame(true, false);
		idle();
		System.out.println("player: " + game.getShowNameGame() + " (" + game.getPlayerId() + ")");
		System.out.println("top leaderboard: " + game.getLeaderboardsDataTopGame());

		AdsManager ads = AdsManagerFactory.getAdsManager("admob");
		ads.setLayout(new LinearLayout(game));
		ads.setupAds("ca-app-pub-0000/banner", "BC", game);
		idle();
		ads.showAd();
		System.out.println("banner shown");

		// Prints every message logged under the UnitySendMessage tag during the session.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) System.out.println("to Unity: " + item.msg);
	}
}

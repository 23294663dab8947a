/*
 * Robolectric tests of the Play Games bridge in the game activity. They cover sign-in kept across
 * stop and start, calls made while signed out, scores, achievements and their screens, and the
 * player name, id and avatar images fetched into a cache. They also cover ranked leaderboard data
 * and cloud saves with conflicts. PlayGamesServer and AppStateManager hold static state shared by
 * every test, so each test uses its own ids, and me.hasImage is restored after being changed.
 */
package com.privera.androidtracker;

import static com.privera.androidtracker.UnityLog.idle;
import static com.privera.androidtracker.UnityLog.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private final ActivityController<UnityGamesActivity> controller = Robolectric.buildActivity(UnityGamesActivity.class).setup();
	private final UnityGamesActivity game = controller.get();

	private UnityGamesActivity signedIn() {
		game.signInGames();
		idle();
		return game;
	}

	private static JSONObject board(JSONArray boards, String id) throws Exception {
		for (int i = 0; i < boards.length(); i++) if (boards.getJSONObject(i).getString("id").equals(id)) return boards.getJSONObject(i);
		return null;
	}

	@Test
	public void signInIsRememberedAndSignOutForgetsIt() {
		signedIn();
		assertTrue(game.getGameHelper().isSignedIn());
		// Signing in stores already_logged, which lets GameHelper.onStart reconnect after the stop
		// and start below.
		assertTrue(game.getSharedPreferences("UPlayGameSettings", 0).getBoolean("already_logged", false));
		controller.pause().stop();
		assertFalse(game.getGameHelper().isSignedIn());
		controller.start();
		idle();
		assertTrue(game.getGameHelper().isSignedIn());
		game.signOutGames();
		assertFalse(game.getGameHelper().isSignedIn());
		// Signing out also clears the cached display name to an empty string.
		assertEquals("", game.getShowNameGame());
	}

	@Test
	public void signedOutCallsStayHarmless() {
		// While signed out, these calls must neither throw nor reach the server, and the getters
		// answer with empty strings or [] rather than null.
		game.sendScoreGame("lb_signed_out", 5);
		game.sendAchievementGame("ach_signed_out");
		game.saveCloudDataGames(40, "x");
		game.loadLeaderboardDataGame(true, false);
		idle();
		assertFalse(PlayGamesServer.scores.containsKey("lb_signed_out") || PlayGamesServer.unlocked.contains("ach_signed_out"));
		assertEquals("", game.getPlayerId());
		assertEquals("", game.getAvatarUrlGame(true));
		assertEquals("[]", game.getLeaderboardsDataTopGame());
		assertEquals("[]", game.getLeaderboardsDataCenteredGame());
		assertEquals("[]", game.getLeaderboardMetaDataFriendsGame());
	}

	@Test
	public void scoresKeepTheBestAndAchievementsTheirState() {
		signedIn();
		game.sendScoreGame("lb_best", 30);
		game.sendScoreGame("lb_best", 20);
		// Submitting 20 after 30 keeps 30, the best score.
		assertEquals(Long.valueOf(30), PlayGamesServer.scores.get("lb_best").get("me"));
		game.sendAchievementGame("ach_first");
		game.sendIncrementalAchievementGame("ach_steps", 2);
		game.sendIncrementalAchievementGame("ach_steps", 3);
		assertTrue(PlayGamesServer.unlocked.contains("ach_first"));
		// Increments add up: 2 and then 3 give 5 steps.
		assertEquals(Integer.valueOf(5), PlayGamesServer.achievementSteps.get("ach_steps"));
		game.showLeaderboardsGames("lb_best");
		// The leaderboard screen carries the chosen id as the leaderboard_id extra.
		assertEquals("lb_best", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
		game.showAchievementsGames();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void playerNameIdAndAvatarsFetchedIntoTheCache() throws Exception {
		signedIn();
		assertEquals("Player One", game.getShowNameGame());
		assertEquals("me", game.getPlayerId());
		// Passing true selects the hi-res image URI.
		assertEquals(PlayGamesServer.me.getHiResImageUri().toString(), game.getAvatarUrlGame(true));
		Player rival = PlayGamesServer.player("avatar_rival", "Rival");
		File icon = new File(rival.getIconImageUri().getPath());
		icon.getParentFile().mkdirs();
		// Copies a real PNG to the icon path so the image fetch has a file to read.
		Files.copy(new File("src/main/res/drawable/app_icon.png").toPath(), icon.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String uri = rival.getIconImageUri().toString();
		assertFalse(game.isLoadedImageGame(uri));
		game.requestPlayerAvatarUrlGame(false, "avatar_rival");
		idle();
		// A successful fetch sends the URI back through fetchNewImageCallback.
		assertEquals(Arrays.asList(uri), sent("mobileIntegration", "fetchNewImageCallback"));
		assertTrue(game.isLoadedImageGame(uri));
		byte[] png = game.getLoadedImageGame(uri);
		// The cached bytes are the copied file, and a PNG header has the letters PNG at offsets 1
		// to 3.
		assertEquals("PNG", new String(png, 1, 3));
		String missing = PlayGamesServer.player("avatar_gone", "Gone").getIconImageUri().toString();
		game.fetchNewImageGame(missing);
		idle();
		// A URI with no file behind it is not cached and sends no callback.
		assertFalse(game.isLoadedImageGame(missing));
		game.requestPlayerAvatarUrlGame(false, "avatar_nobody");
		PlayGamesServer.player("avatar_none", "Bare").hasImage = false;
		game.requestPlayerAvatarUrlGame(true, "avatar_none");
		idle();
		// Unknown players and players without an image send no callback, so the count stays at the
		// single earlier one.
		assertEquals(1, sent("mobileIntegration", "fetchNewImageCallback").size());
		PlayGamesServer.me.hasImage = false;
		// me is shared static state, so finally restores its image for later tests.
		try {
			assertEquals("", game.getAvatarUrlGame(false));
		} finally {
			PlayGamesServer.me.hasImage = true;
		}
	}

	@Test
	public void leaderboardDataComesRankedForTopFriendsAndCentred() throws Exception {
		PlayGamesServer.player("lb_friend", "Friend");
		PlayGamesServer.player("lb_stranger", "Stranger");
		PlayGamesServer.people.add(new Person("lb_friend", "Friend", null));
		PlayGamesServer.submitScore("lb_rank", "lb_stranger", 500);
		PlayGamesServer.submitScore("lb_rank", "lb_friend", 100);
		PlayGamesServer.submitScore("lb_rank", "me", 300);
		signedIn();
		JSONArray top = board(new JSONArray(game.getLeaderboardsDataTopGame()), "lb_rank").getJSONArray("scores");
		// Top scores are ordered from highest: 500, then 300, then 100 at rank 3.
		assertEquals("Stranger", top.getJSONObject(0).getString("name"));
		assertEquals("Player One", top.getJSONObject(1).getString("name"));
		assertEquals("3", top.getJSONObject(2).getString("rank"));
		assertEquals("100", top.getJSONObject(2).getString("score"));
		JSONArray friends = board(new JSONArray(game.getLeaderboardMetaDataFriendsGame()), "lb_rank").getJSONArray("scores");
		// The friends board holds only the player and the Google Plus friend, with 300 before 100.
		assertEquals(2, friends.length());
		assertEquals("Friend", friends.getJSONObject(1).getString("name"));
		JSONObject centred = board(new JSONArray(game.getLeaderboardsDataCenteredGame()), "lb_rank");
		// The centred board reports order 1 and three scores.
		assertEquals(1, centred.getInt("order"));
		assertEquals(3, centred.getJSONArray("scores").length());
	}

	@Test
	public void cloudSaveLoadsResolvesConflictsAndNamesAnotherKey() {
		signedIn();
		game.setDefaultKeyGames(31);
		assertEquals(31, game.getDefaultKeyGames());
		game.saveCloudDataGames("level5");
		game.loadCloudDataGames();
		idle();
		assertEquals(Arrays.asList("level5"), sent("mobileIntegration", "loadCallbackCloudSaveGames"));
		AppStateManager.saveFromOtherDevice(31, "level9".getBytes());
		game.loadCloudDataGames();
		idle();
		// A save from another device under the same key makes the next load report a conflict as
		// local#server, here level5#level9.
		assertEquals(Arrays.asList("level5#level9"), sent("mobileIntegration", "resolveConflictCloudSaveGames"));
		game.resolveConflictCloudDataGames("level9");
		game.loadCloudDataGames();
		idle();
		// After resolving with level9, the load reports level9.
		assertEquals(Arrays.asList("level5", "level9"), sent("mobileIntegration", "loadCallbackCloudSaveGames"));
		game.saveCloudDataGames(32, "coins=3");
		game.loadCloudDataGames(32);
		idle();
		// Loading a named key reports the key, a closing parenthesis and the data, as in
		// 32)coins=3.
		assertEquals(Arrays.asList("32)coins=3"), sent("mobileIntegration", "loadCallbackCloudSaveGamesSelector"));
	}
}

/*
 * Robolectric tests of the Facebook activity against the in-memory FacebookServer, whose static
 * graph, login answer and dialog outcome the tests set. Login and dialog results come through
 * posted work, so idle drains the main looper before the status is read. Logout and
 * getFriendsAsync finish on another thread and are polled. Profile and friends are read back as
 * comma- and '#'-joined strings, with picture URLs built from ids.
 */
package com.privera.uplayunityfeatures;

import static com.privera.androidtracker.UnityLog.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.android.FacebookServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest {
	private final FacebookActivity fb = Robolectric.buildActivity(FacebookActivity.class).setup().get();

	private FacebookActivity loggedIn() {
		// A null answer lets the login succeed, and completed dialogs make the later post and
		// request calls succeed.
		FacebookServer.loginAnswer = null;
		FacebookServer.dialogsCompleted = true;
		fb.login();
		idle();
		return fb;
	}

	private int loginAnswered(String answer) {
		FacebookServer.loginAnswer = answer;
		fb.login();
		idle();
		return fb.getStatusLogin();
	}

	@Test
	public void loginSavesTheTokenAndLogoutEndsTheSession() throws Exception {
		// The status is -1 before any login and 0 after a successful one.
		assertEquals(-1, fb.getStatusLogin());
		loggedIn();
		assertEquals(0, fb.getStatusLogin());
		assertTrue(fb.isSessionValid());
		assertTrue(fb.getAccessToken().startsWith("123456789012345|"));
		fb.logout();
		// Waits at most 100 × 20 ms = 2 s for the logout thread to clear the session.
		for (int i = 0; i < 100 && fb.getStatusLogin() != -1; i++) Thread.sleep(20);
		assertEquals(-1, fb.getStatusLogin());
		assertFalse(fb.isSessionValid());
	}

	@Test
	public void loginErrorsGiveTheirCodes() {
		assertEquals(2, loginAnswered("cancel"));
		// Error codes are not passed through unchanged: 2 becomes 7 and 190 becomes 10190.
		assertEquals(7, loginAnswered("2"));
		assertEquals(10190, loginAnswered("190"));
		assertFalse(fb.isSessionValid());
	}

	@Test
	public void profileAndFriendsComeFromTheGraph() throws Exception {
		FacebookServer.graph.put("me", new JSONObject("{\"id\":\"42\",\"name\":\"Ana\",\"email\":\"ana@example.org\"}"));
		FacebookServer.graph.put("me/friends", new JSONObject("{\"data\":[{\"id\":\"7\",\"name\":\"Bea\"},{\"id\":\"8\",\"name\":\"Cy\"}]}"));
		// Before login, profile and friend reads return empty strings.
		assertEquals("", fb.getMe());
		assertEquals("", fb.getFriends());
		loggedIn();
		// The profile is id, name, email and picture URL. Friends are id and picture pairs joined
		// by '#', and names are read separately by index.
		assertEquals("42,Ana,ana@example.org,http://graph.facebook.com/42/picture", fb.getMe());
		assertEquals("7,http://graph.facebook.com/7/picture#8,http://graph.facebook.com/8/picture", fb.getFriends());
		assertEquals(2, fb.getFriendsNumber());
		assertEquals("8", fb.getFriendID(1));
		assertEquals("Cy", fb.getFriendName(1));
		assertEquals("http://graph.facebook.com/7/picture", fb.getFriendPhoto(0));
		FacebookActivity other = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		FacebookServer.loginAnswer = null;
		other.login();
		idle();
		// Logging in alone does not load friends for this activity, so the count stays -1 until
		// getFriendsAsync finishes.
		assertEquals(-1, other.getFriendsNumber());
		other.getFriendsAsync();
		for (int i = 0; i < 100 && other.getFriendsNumber() == -1; i++) Thread.sleep(20);
		assertEquals(2, other.getFriendsNumber());
		FacebookServer.graph.put("me", new JSONObject("{\"id\":\"43\",\"name\":\"Bo\"}"));
		// getMe reads the graph again on each call, and a missing email leaves an empty field.
		assertEquals("43,Bo,,http://graph.facebook.com/43/picture", fb.getMe());
		FacebookServer.graph.remove("me/friends");
		assertEquals("", fb.getFriends());
		// The friend count keeps its earlier value after the graph loses the friend list.
		assertEquals(2, fb.getFriendsNumber());
	}

	@Test
	public void graphErrorGivesNothing() {
		loggedIn();
		FacebookServer.graph.remove("me");
		FacebookServer.graph.remove("me/friends");
		assertEquals("", fb.getMe());
		assertEquals("", fb.getFriends());
		// With the graph empty right after login, no friends are ever loaded, so the count stays
		// -1.
		assertEquals(-1, fb.getFriendsNumber());
	}

	@Test
	public void postsAndRequestsAreMade() throws Exception {
		fb.post("http://127.0.0.1/game", "Play");
		idle();
		// Posting before login reports failure.
		assertFalse(fb.getStatusPost());
		loggedIn();
		fb.post("http://127.0.0.1/game", "Play");
		idle();
		assertTrue(fb.getStatusPost());
		FacebookServer.dialogsCompleted = false;
		fb.post("7", "http://127.0.0.1/game", "Beat me");
		idle();
		// When the dialog is not completed, the post and the request both report failure.
		assertFalse(fb.getStatusPost());
		fb.request("7");
		idle();
		assertFalse(fb.getStatusRequest());
		FacebookServer.dialogsCompleted = true;
		fb.request();
		idle();
		assertTrue(fb.getStatusRequest());
		fb.postOnUserBehalf("http://127.0.0.1/level", "Level 3");
		// postOnUserBehalf writes me/feed without an idle. JSONObject.toString escapes '/' as
		// "\/", hence the escaped URL in the check.
		String feed = FacebookServer.graph.get("me/feed").toString();
		assertTrue(feed.contains("Level 3") && feed.contains("http:\\/\\/127.0.0.1\\/level"));
	}

	@Test
	public void gameIdComesFromTheNotificationIntent() {
		assertEquals("", fb.getIDPartida());
		FacebookActivity opened = Robolectric.buildActivity(FacebookActivity.class, new Intent().putExtra("id_partida", "g7")).setup().get();
		assertEquals("g7", opened.getIDPartida());
		// Each character becomes two hex digits of its code: 'A' is 0x41 and 'B' is 0x42.
		assertEquals("4142", fb.toHex("AB"));
		assertTrue(fb.isOnline());
	}
}

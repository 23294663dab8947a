/*
 * Robolectric tests of the social side of the Play Games bridge in the game activity: gift and
 * wish requests, real-time rooms reached through invitations or chosen opponents, and Google Plus
 * friends. Each test sets up the PlayGamesServer and RealTimeMultiplayer test classes and signs
 * in. It then checks the screens the activity starts for a result, the fields and state it
 * exposes, and the messages it sends to the mobileIntegration object.
 */
package com.privera.androidtracker;

import static com.privera.androidtracker.UnityLog.idle;
import static com.privera.androidtracker.UnityLog.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesSocialTest {
	/**
	 * The controller is kept so a test can pause and stop the activity and then check that it left
	 * its room.
	 */
	private final ActivityController<UnityGamesActivity> controller = Robolectric.buildActivity(UnityGamesActivity.class).setup();
	private final UnityGamesActivity game = controller.get();

	private void signIn() {
		game.signInGames();
		idle();
	}

	private Intent nextScreen() {
		return shadowOf(game).getNextStartedActivityForResult().intent;
	}

	/**
	 * A non-success status, fed to the room callbacks to make them fail.
	 */
	private static final int NETWORK_ERROR = 6;
	private static final String WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";

	/**
	 * Drains every queued result-started intent, so each call sees only the screens opened since
	 * the previous call.
	 */
	private java.util.List<String> screens() {
		java.util.List<String> actions = new ArrayList<String>();
		for (ShadowActivity.IntentForResult r; (r = shadowOf(game).getNextStartedActivityForResult()) != null; ) actions.add(r.intent.getAction());
		return actions;
	}

	/**
	 * Returns null, rather than throwing, when nothing was sent for that method.
	 */
	private String last(String method) {
		java.util.List<String> all = sent("mobileIntegration", method);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Test
	public void giftsAndWishesAreSentReceivedLoadedAcceptedAndDismissed() throws Exception {
		PlayGamesServer.player("gifter", "Gifter");
		signIn();
		game.sendRequest("gift", "10 gold", "Have some gold");
		Intent send = nextScreen();
		// The type string gift maps to TYPE_GIFT and request maps to TYPE_WISH, and the send
		// screen gets an icon extra.
		assertEquals(GameRequest.TYPE_GIFT, send.getIntExtra("type", 0));
		assertNotNull(send.getParcelableExtra("icon"));
		game.sendRequest("request", "a life", "Send me a life");
		assertEquals(GameRequest.TYPE_WISH, nextScreen().getIntExtra("type", 0));

		// An incoming gift reaches Unity as a requestsUpdate JSON array without any explicit load.
		GameRequest gift = PlayGamesServer.sendRequest("gifter", GameRequest.TYPE_GIFT, "10 gold");
		idle();
		JSONObject json = new JSONArray(last("requestsUpdate")).getJSONObject(0);
		assertEquals(gift.getRequestId(), json.getString("id"));
		assertEquals("gift", json.getString("type"));
		assertEquals("Gifter", json.getJSONObject("sender").getString("name"));
		assertEquals("10 gold", json.getString("payload"));
		assertFalse(json.getBoolean("consumed"));
		game.acceptRequests(gift.getRequestId());
		idle();
		// The accept result ends the accepted id with #, so one gift gives its id followed by #.
		assertEquals(gift.getRequestId() + "#", last("acceptRequestsResult"));
		PlayGamesServer.sendRequest("me", GameRequest.TYPE_WISH, "from myself");
		idle();
		// Once accepted, the gift drops out of the update, and a request sent by the signed-in
		// player is not listed, which leaves an empty array.
		assertEquals("[]", last("requestsUpdate"));

		GameRequest wish = PlayGamesServer.sendRequest("gifter", GameRequest.TYPE_WISH, "a life");
		gift = PlayGamesServer.sendRequest("gifter", GameRequest.TYPE_GIFT, "5 gold");
		idle();
		// Clearing the cached request map means the following loadRequests has to report both
		// pending requests afresh.
		game.gameRequestMap.clear();
		game.loadRequests();
		idle();
		String loaded = last("requestsUpdate");
		assertTrue(loaded.contains(gift.getRequestId()) && loaded.contains(wish.getRequestId()));
		game.acceptRequests(gift.getRequestId());
		idle();
		assertEquals(gift.getRequestId() + "#", last("acceptRequestsResult"));
		game.acceptRequests(new String[] {gift.getRequestId()});
		idle();
		// Only two results exist: accepting the already accepted gift again through the array form
		// sends no further acceptRequestsResult.
		assertEquals(2, sent("mobileIntegration", "acceptRequestsResult").size());
		game.dismissRequests(wish.getRequestId());
		idle();
		assertEquals(wish.getRequestId() + "#", last("dismissRequestsResult"));
	}

	@Test
	public void inboxAndLaunchRequestsAreAcceptedAndSent() {
		PlayGamesServer.player("gifter", "Gifter");
		// With no request listener, this gift is not pushed live. It reaches the game only through
		// sign-in, and getInitRequests reports it without idle().
		PlayGamesServer.requestListener = null;
		GameRequest launch = PlayGamesServer.sendRequest("gifter", GameRequest.TYPE_GIFT, "welcome");
		signIn();
		game.getInitRequests();
		assertTrue(last("requestsUpdate").contains(launch.getRequestId()));
		GameRequest chosen = PlayGamesServer.sendRequest("gifter", GameRequest.TYPE_GIFT, "inbox");
		idle();
		game.showRequestList();
		assertEquals("com.google.android.gms.games.SHOW_REQUEST_INBOX", nextScreen().getAction());
		Intent picked = new Intent().putStringArrayListExtra(Requests.EXTRA_REQUESTS, new ArrayList<String>(Arrays.asList(chosen.getRequestId())));
		// Feeds back a result carrying the chosen request id, and the activity accepts that
		// request.
		game.onActivityResult(10004, Activity.RESULT_OK, picked);
		idle();
		assertEquals(chosen.getRequestId() + "#", last("acceptRequestsResult"));
	}

	@Test
	public void roomOfInvitedPlayersStartsPlaysAndFails() {
		PlayGamesServer.player("peer", "Peer");
		signIn();
		game.launchInvitationRequest(1, 1);
		assertEquals("com.google.android.gms.games.SELECT_OPPONENTS", nextScreen().getAction());
		Intent picked = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<String>(Arrays.asList("peer")));
		game.onActivityResult(10000, Activity.RESULT_OK, picked);
		idle();
		assertEquals(WAITING_ROOM, nextScreen().getAction());
		// Participant ids are the player id prefixed with p_, and index 1 is the invited peer.
		assertEquals("p_peer", game.mRoom.getParticipants().get(1).getParticipantId());
		RealTimeMultiplayer.peerConnected("peer");
		idle();
		// Once the peer connects, the game plays and this side is master.
		assertEquals(UnityGamesActivity.STATE_PLAYING, game.getGameState());
		assertTrue(game.amiMaster());
		game.sendGameMessage("hello".getBytes());
		// Outgoing messages are recorded as the recipient participant id, a colon, then the
		// payload.
		assertEquals("p_peer:hello", RealTimeMultiplayer.sentMessages.get(RealTimeMultiplayer.sentMessages.size() - 1));
		RealTimeMultiplayer.peerMessage("peer", "one".getBytes());
		RealTimeMultiplayer.peerMessage("peer", "two".getBytes());
		idle();
		// Received messages come back oldest first, and an empty array, not null, means none are
		// waiting.
		assertEquals("one", new String(game.getGameMessage()));
		assertEquals("two", new String(game.getGameMessage()));
		assertEquals(0, game.getGameMessage().length);
		for (int i = 1; i <= 27; i++) RealTimeMultiplayer.peerMessage("peer", ("m" + i).getBytes());
		idle();
		// After 27 rapid messages, only m27 can be read before the queue is empty, unlike the two
		// messages kept above.
		assertEquals("m27", new String(game.getGameMessage()));
		assertEquals(0, game.getGameMessage().length);
		RealTimeMultiplayer.peerDisconnected("me");
		idle();
		// Losing this player's own connection fails the game and clears the room id.
		assertEquals(UnityGamesActivity.STATE_GAME_FAIL, game.getGameState());
		assertEquals("", game.mRoomId);
		Invitation invitation = PlayGamesServer.invite("peer");
		idle();
		game.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
		idle();
		assertEquals(UnityGamesActivity.STATE_PLAYING, game.getGameState());
		// Joining through an accepted invitation also leads to playing, but not as master.
		assertFalse(game.amiMaster());
	}

	@Test
	public void fewerThanTwoPlayersDoNotStartAndFailedOrLeftRoomsFail() {
		signIn();
		game.setGameState(UnityGamesActivity.STATE_START);
		Room alone = new Room("alone", PlayGamesServer.me);
		alone.getParticipants().get(0).connected = true;
		game.mRoom = alone;
		// A room whose only connected participant is this player does not start the game.
		game.onPeersConnected(alone, Arrays.asList("p_me"));
		assertEquals(UnityGamesActivity.STATE_START, game.getGameState());
		// A canceled result for this request code keeps the state, while RESULT_LEFT_ROOM fails
		// the game.
		game.onActivityResult(10002, Activity.RESULT_CANCELED, null);
		assertEquals(UnityGamesActivity.STATE_START, game.getGameState());
		game.onActivityResult(10002, GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
		assertEquals(UnityGamesActivity.STATE_GAME_FAIL, game.getGameState());
		game.setGameState(UnityGamesActivity.STATE_START);
		game.onRoomCreated(NETWORK_ERROR, null);
		game.onJoinedRoom(NETWORK_ERROR, null);
		game.onRoomConnected(NETWORK_ERROR, null);
		// Each failing room callback sets GAME_FAIL but keeps the previous mRoom and opens no
		// waiting room.
		assertEquals(UnityGamesActivity.STATE_GAME_FAIL, game.getGameState());
		assertSame(alone, game.mRoom);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void invitationsAreJoinedFromTheListenerTheInboxAndTheLaunch() {
		PlayGamesServer.player("host", "Host");
		// With no invitation listener, the pending invitation arrives through sign-in and is
		// joined straight into the waiting room.
		PlayGamesServer.invitationListener = null;
		PlayGamesServer.invite("host");
		signIn();
		assertEquals(Arrays.asList(WAITING_ROOM), screens());
		assertFalse(game.amiMaster());
		assertEquals(UnityGamesActivity.STATE_PLAYING, game.getGameState());

		PlayGamesServer.invite("host");
		idle();
		// An invitation that arrives while signed in opens the invitation list instead of joining.
		assertEquals(Arrays.asList("com.google.android.gms.games.SHOW_INVITATIONS"), screens());

		Room chosen = RealTimeMultiplayer.invitedRoom("inv_inbox", "host");
		game.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation("inv_inbox")));
		idle();
		assertEquals(Arrays.asList(WAITING_ROOM), screens());
		assertEquals(chosen, game.mRoom);
		// Stopping the activity leaves the room and clears mRoomId.
		controller.pause().stop();
		idle();
		assertEquals("", game.mRoomId);
	}

	@Test
	public void googlePlusFriendsArePagedAndThreeChosen() throws Exception {
		for (int i = 0; i < 5; i++) PlayGamesServer.people.add(new Person("plus" + i, "Friend " + i, "http://img/" + i));
		signIn();
		game.loadFriends(null);
		idle();
		// Friends are loaded across pages until all five are in friends_list.
		assertEquals(PlayGamesServer.people.size(), game.friends_list.size());
		JSONArray three = new JSONArray(game.getThreeRandomFriends());
		assertEquals(3, three.length());
		assertTrue(three.getJSONObject(0).getString("picture").startsWith("http"));
		game.friends_list = new ArrayList<Person>(PlayGamesServer.people.subList(0, 2));
		game.loadThreeRandomFriends();
		// With fewer than three friends, the result is the array [0,0,0].
		assertEquals("[0,0,0]", game.getThreeRandomFriends());
	}
}

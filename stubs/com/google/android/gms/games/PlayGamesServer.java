// Stand-in for Google Play Games' servers (a sign-in service and a game's server, not reachable here): the players,
// scores, achievements, requests, invitations and Google+ circles, in memory. Its public static members let a test
// or the example play the other players' part: player, sendRequest, invite and the people in my circles.
package com.google.android.gms.games;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayGamesServer {
	public static final Map<String, Player> players = new HashMap<String, Player>();
	public static final Player me = player("me", "Player One");
	public static final Map<String, Map<String, Long>> scores = new LinkedHashMap<String, Map<String, Long>>();
	public static final Set<String> unlocked = new HashSet<String>();
	public static final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	public static final Map<String, GameRequest> requests = new LinkedHashMap<String, GameRequest>();
	public static final List<Person> people = new ArrayList<Person>();
	public static OnRequestReceivedListener requestListener;
	public static OnInvitationReceivedListener invitationListener;
	private static final ArrayList<String> launchRequests = new ArrayList<String>();
	private static Invitation launchInvitation;
	private static int ids;

	public static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static Player player(String id, String name) {
		Player p = new Player(id, name);
		players.put(id, p);
		return p;
	}

	public static void submitScore(String leaderboardId, String playerId, long score) {
		if (!scores.containsKey(leaderboardId)) scores.put(leaderboardId, new HashMap<String, Long>());
		Long best = scores.get(leaderboardId).get(playerId);
		if (best == null || score > best) scores.get(leaderboardId).put(playerId, score);
	}

	public static boolean isFriendOf(String playerId) {
		for (Person p : people) if (p.getId().equals(playerId)) return true;
		return false;
	}

	// a player sends me a gift or a wish: the registered listener hears of it, or the game is started with it
	public static GameRequest sendRequest(String senderId, int type, String payload) {
		final GameRequest request = new GameRequest("req" + (++ids), type, players.get(senderId), payload.getBytes(), System.currentTimeMillis() + 14L * 86400000L);
		requests.put(request.getRequestId(), request);
		if (requestListener == null) launchRequests.add(request.getRequestId());
		else later(new Runnable() {
			public void run() {
				requestListener.onRequestReceived(request);
			}
		});
		return request;
	}

	// a player invites me to a room of theirs: the registered listener hears of it, or the game is started with it
	public static Invitation invite(String inviterId) {
		final Invitation invitation = new Invitation("inv" + (++ids));
		RealTimeMultiplayer.invitedRoom(invitation.getInvitationId(), inviterId);
		if (invitationListener == null) launchInvitation = invitation;
		else later(new Runnable() {
			public void run() {
				invitationListener.onInvitationReceived(invitation);
			}
		});
		return invitation;
	}

	public static Bundle connectionHint() {
		Bundle hint = new Bundle();
		if (launchInvitation != null) hint.putParcelable(Multiplayer.EXTRA_INVITATION, launchInvitation);
		if (!launchRequests.isEmpty()) hint.putStringArrayList(Requests.EXTRA_REQUESTS, new ArrayList<String>(launchRequests));
		launchInvitation = null;
		launchRequests.clear();
		return hint;
	}
}

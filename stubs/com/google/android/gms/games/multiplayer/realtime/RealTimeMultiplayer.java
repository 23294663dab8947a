// Stand-in for Play Games' RealTimeMultiplayer API (a game's server, not served): keeps the rooms in memory and reports
// to the room's listeners later, on the main looper. The static peer* members play the other players' part.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayer {
	static final Map<String, Room> rooms = new HashMap<String, Room>();
	public static final List<String> sentMessages = new ArrayList<String>();
	private static Room current;
	private static int roomIds;

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	// a room that another player made, inviting me
	public static Room invitedRoom(String invitationId, String inviterId) {
		Room room = new Room("room" + (++roomIds), PlayGamesServer.players.get(inviterId));
		room.participants.get(0).connected = true;
		room.add(PlayGamesServer.me);
		rooms.put(invitationId, room);
		return room;
	}

	public void create(GoogleApiClient client, final RoomConfig config) {
		final Room room = new Room("room" + (++roomIds), PlayGamesServer.me);
		room.participants.get(0).connected = true;
		for (String id : config.invitees) room.add(PlayGamesServer.players.get(id));
		room.config = config;
		current = room;
		PlayGamesServer.later(new Runnable() {
			public void run() {
				config.roomListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
			}
		});
	}

	public void join(GoogleApiClient client, final RoomConfig config) {
		final Room room = rooms.get(config.invitationId);
		if (room == null) return;
		room.add(PlayGamesServer.me).connected = true;
		room.config = config;
		current = room;
		PlayGamesServer.later(new Runnable() {
			public void run() {
				config.roomListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
				config.statusListener.onPeersConnected(room, Arrays.asList(room.getCreatorId()));
			}
		});
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		current = null;
		PlayGamesServer.later(new Runnable() {
			public void run() {
				listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
			}
		});
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS").putExtra("min", minPlayers).putExtra("max", maxPlayers);
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		// minParticipantsToStart is dropped here; the library's waiting room uses it to decide
		// when play may start.
		return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM").putExtra("room", room.getRoomId());
	}

	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId) {
		// The callback is never called here, and the token is the count of messages sent; the
		// service reports delivery through the callback.
		sentMessages.add(recipientParticipantId + ":" + new String(messageData));
		return sentMessages.size();
	}

	// another player connects to my room (one I invited, or an automatch)
	public static void peerConnected(String playerId) {
		final Room room = current;
		final Participant p = room.add(PlayGamesServer.players.get(playerId));
		p.connected = true;
		PlayGamesServer.later(new Runnable() {
			public void run() {
				room.config.statusListener.onPeersConnected(room, Arrays.asList(p.getParticipantId()));
			}
		});
	}

	// another player leaves my room; when it is me, I lose the room
	public static void peerDisconnected(String playerId) {
		final Room room = current;
		final Participant p = room.add(PlayGamesServer.players.get(playerId));
		p.connected = false;
		PlayGamesServer.later(new Runnable() {
			public void run() {
				if (p.player == PlayGamesServer.me) room.config.statusListener.onDisconnectedFromRoom(room);
				else room.config.statusListener.onPeersDisconnected(room, Arrays.asList(p.getParticipantId()));
			}
		});
	}

	public static void peerMessage(String playerId, final byte[] data) {
		final Room room = current;
		final String sender = room.getParticipantId(playerId);
		PlayGamesServer.later(new Runnable() {
			public void run() {
				room.config.messageListener.onRealTimeMessageReceived(new RealTimeMessage(sender, data));
			}
		});
	}
}

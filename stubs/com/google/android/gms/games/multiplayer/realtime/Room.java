// Stand-in for Play Games' real-time Room (not served): its creator and participants.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
	private final String id;
	private final String creatorId;
	final ArrayList<Participant> participants = new ArrayList<Participant>();
	RoomConfig config;

	public Room(String id, Player creator) {
		this.id = id;
		this.creatorId = add(creator).getParticipantId();
	}

	public Participant add(Player player) {
		for (Participant p : participants) if (p.player == player) return p;
		Participant p = new Participant(player);
		participants.add(p);
		return p;
	}

	public String getRoomId() {
		return id;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public ArrayList<Participant> getParticipants() {
		return participants;
	}

	public String getParticipantId(String playerId) {
		for (Participant p : participants) if (p.player.getPlayerId().equals(playerId)) return p.getParticipantId();
		return null;
	}
}

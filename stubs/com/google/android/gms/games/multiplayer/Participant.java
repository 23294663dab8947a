// Stand-in for Play Games' room Participant (not served).
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
	public final Player player;
	public boolean connected;

	public Participant(Player player) {
		this.player = player;
	}

	/**
	 * Real participant ids are opaque, not built from player ids.
	 */
	public String getParticipantId() {
		return "p_" + player.getPlayerId();
	}

	public boolean isConnectedToRoom() {
		return connected;
	}
}

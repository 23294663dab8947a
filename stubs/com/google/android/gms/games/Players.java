// Stand-in for Play Games' Players API (not served).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class Players {
	public Player getCurrentPlayer(GoogleApiClient client) {
		// Ignores the client here; the library needs it connected.
		return PlayGamesServer.me;
	}

	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
		List<Player> found = new ArrayList<Player>();
		if (PlayGamesServer.players.containsKey(playerId)) found.add(PlayGamesServer.players.get(playerId));
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(found));
	}

	public static class LoadPlayersResult {
		private final PlayerBuffer players;

		LoadPlayersResult(List<Player> players) {
			this.players = new PlayerBuffer(players);
		}

		public PlayerBuffer getPlayers() {
			return players;
		}
	}
}

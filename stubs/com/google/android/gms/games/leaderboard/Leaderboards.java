// Stand-in for Play Games' Leaderboards API (not served): keeps each player's best score per leaderboard on
// PlayGamesServer and loads them ranked.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayGamesServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		PlayGamesServer.submitScore(leaderboardId, PlayGamesServer.me.getPlayerId(), score);
	}

	/**
	 * Lists only the leaderboards that already hold a submitted score, and forceReload is ignored;
	 * the real service lists every leaderboard set up for the game, whether or not it has scores.
	 */
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
		List<Leaderboard> boards = new ArrayList<Leaderboard>();
		for (String id : PlayGamesServer.scores.keySet()) boards.add(new Leaderboard(id));
		return new PendingResult<LeaderboardMetadataResult>(new LeaderboardMetadataResult(boards));
	}

	private List<LeaderboardScore> ranked(String leaderboardId, int collection) {
		final Map<String, Long> board = PlayGamesServer.scores.containsKey(leaderboardId) ? PlayGamesServer.scores.get(leaderboardId) : new HashMap<String, Long>();
		List<String> holders = new ArrayList<String>();
		for (String id : board.keySet()) {
			if (collection != LeaderboardVariant.COLLECTION_SOCIAL || id.equals(PlayGamesServer.me.getPlayerId()) || PlayGamesServer.isFriendOf(id)) holders.add(id);
		}
		Collections.sort(holders, new Comparator<String>() {
			public int compare(String a, String b) {
				return board.get(b).compareTo(board.get(a));
			}
		});
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (int i = 0; i < holders.size(); i++) {
			Player holder = PlayGamesServer.players.get(holders.get(i));
			scores.add(new LeaderboardScore(i + 1, holder, board.get(holders.get(i))));
		}
		return scores;
	}

	/**
	 * Here and in loadPlayerCenteredScores the span is ignored, so every span gives the same
	 * all-time ranking; the real service ranks the scores within the requested time span.
	 */
	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		List<LeaderboardScore> scores = ranked(leaderboardId, collection);
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(scores.subList(0, Math.min(maxResults, scores.size()))));
	}

	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults) {
		List<LeaderboardScore> scores = ranked(leaderboardId, collection);
		int mine = 0;
		for (int i = 0; i < scores.size(); i++) {
			if (scores.get(i).holder == PlayGamesServer.me) mine = i;
		}
		int from = Math.max(0, Math.min(mine - maxResults / 2, scores.size() - maxResults));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(scores.subList(from, Math.min(scores.size(), from + maxResults))));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId);
	}

	public static class LeaderboardMetadataResult {
		private final List<Leaderboard> leaderboards;

		LeaderboardMetadataResult(List<Leaderboard> leaderboards) {
			this.leaderboards = leaderboards;
		}

		public List<Leaderboard> getLeaderboards() {
			return leaderboards;
		}

		// the result here is a plain list in memory, not a buffer to free
		public void release() {
		}
	}

	public static class LoadScoresResult {
		private final List<LeaderboardScore> scores;

		LoadScoresResult(List<LeaderboardScore> scores) {
			this.scores = new ArrayList<LeaderboardScore>(scores);
		}

		public List<LeaderboardScore> getScores() {
			return scores;
		}

		// the result here is a plain list in memory, not a buffer to free
		public void release() {
		}
	}
}

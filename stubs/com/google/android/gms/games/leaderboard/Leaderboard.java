// Stand-in for Play Games' Leaderboard (not served): a leaderboard where a larger score is better.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

public class Leaderboard {
	public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;
	private final String id;

	Leaderboard(String id) {
		this.id = id;
	}

	public String getLeaderboardId() {
		return id;
	}

	public String getDisplayName() {
		return id;
	}

	public int getScoreOrder() {
		return SCORE_ORDER_LARGER_IS_BETTER;
	}

	public Uri getIconImageUri() {
		return null;
	}
}

// Stand-in for Play Games' LeaderboardScore (not served).
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final long rank;
	final Player holder;
	private final long score;

	LeaderboardScore(long rank, Player holder, long score) {
		this.rank = rank;
		this.holder = holder;
		this.score = score;
	}

	public String getDisplayRank() {
		return String.valueOf(rank);
	}

	public String getScoreHolderDisplayName() {
		return holder.getDisplayName();
	}

	public Uri getScoreHolderIconImageUri() {
		return holder.getIconImageUri();
	}

	public String getDisplayScore() {
		return String.valueOf(score);
	}
}

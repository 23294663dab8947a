// Stand-in for Play Games' Achievements API (not served): keeps achievement state on PlayGamesServer.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.PlayGamesServer;

public class Achievements {
	public void unlock(GoogleApiClient client, String id) {
		PlayGamesServer.unlocked.add(id);
	}

	public void increment(GoogleApiClient client, String id, int numSteps) {
		Integer steps = PlayGamesServer.achievementSteps.get(id);
		// Steps here grow without limit and never unlock, unlike the service.
		PlayGamesServer.achievementSteps.put(id, (steps == null ? 0 : steps) + numSteps);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}

// Stand-in for Play Games' Requests API (a game's server, not served): the inbox of gifts and wishes on PlayGamesServer.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.PlayGamesServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Requests {
	public static final String EXTRA_REQUESTS = "requests";

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
		PlayGamesServer.requestListener = listener;
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_REQUEST_INBOX");
	}

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
		return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("data", data)
				.putExtra("lifetime", requestLifetimeDays).putExtra("icon", icon).putExtra("description", description);
	}

	// the inbox screen and the connection hint carry the ids of the chosen requests
	public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
		ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
		ArrayList<String> ids = bundle == null ? null : bundle.getStringArrayList(EXTRA_REQUESTS);
		if (ids != null) for (String id : ids) requests.add(PlayGamesServer.requests.get(id));
		return requests;
	}

	public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent response) {
		return getGameRequestsFromBundle(response.getExtras());
	}

	/**
	 * Direction and sortOrder are ignored here, and requests come back grouped by type in the
	 * order they were sent; the real service filters by the given direction and sorts by the given
	 * order.
	 */
	public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction, int types, int sortOrder) {
		Map<Integer, List<GameRequest>> byType = new HashMap<Integer, List<GameRequest>>();
		for (GameRequest r : PlayGamesServer.requests.values()) {
			if (r.dismissed || r.isConsumed(PlayGamesServer.me.getPlayerId()) || (types & r.getType()) == 0) continue;
			if (!byType.containsKey(r.getType())) byType.put(r.getType(), new ArrayList<GameRequest>());
			byType.get(r.getType()).add(r);
		}
		return new PendingResult<LoadRequestsResult>(new LoadRequestsResult(byType));
	}

	private PendingResult<UpdateRequestsResult> update(List<String> ids, boolean accept) {
		Map<String, Integer> outcomes = new HashMap<String, Integer>();
		for (String id : ids) {
			GameRequest r = PlayGamesServer.requests.get(id);
			boolean ok = r != null && !r.dismissed && !r.isConsumed(PlayGamesServer.me.getPlayerId());
			if (ok && accept) r.consumedBy.add(PlayGamesServer.me.getPlayerId());
			if (ok && !accept) r.dismissed = true;
			outcomes.put(id, ok ? 0 : 1);
		}
		return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult(outcomes));
	}

	public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
		return update(requestIds, true);
	}

	public PendingResult<UpdateRequestsResult> dismissRequests(GoogleApiClient client, List<String> requestIds) {
		return update(requestIds, false);
	}

	public static class LoadRequestsResult {
		private final Map<Integer, List<GameRequest>> byType;

		LoadRequestsResult(Map<Integer, List<GameRequest>> byType) {
			this.byType = byType;
		}

		public GameRequestBuffer getRequests(int type) {
			return byType.containsKey(type) ? new GameRequestBuffer(byType.get(type)) : null;
		}

		// the result here is a plain list in memory, not a buffer to free
		public void release() {
		}
	}

	public static class UpdateRequestsResult {
		private final Map<String, Integer> outcomes;

		UpdateRequestsResult(Map<String, Integer> outcomes) {
			this.outcomes = outcomes;
		}

		public Set<String> getRequestIds() {
			return outcomes.keySet();
		}

		public int getRequestOutcome(String requestId) {
			return outcomes.get(requestId);
		}
	}
}

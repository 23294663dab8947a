// Stand-in for Google Play services' PendingResult (not served): hands its result to the callback later, on the main looper.
package com.google.android.gms.common.api;

import com.google.android.gms.games.PlayGamesServer;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		PlayGamesServer.later(new Runnable() {
			public void run() {
				callback.onResult(result);
			}
		});
	}
}

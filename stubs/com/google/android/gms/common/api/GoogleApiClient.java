// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not served): connecting signs the current player
// of PlayGamesServer in, later on the main looper, with a connection hint holding what the game was started with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.games.PlayGamesServer;

public class GoogleApiClient {
	private final ConnectionCallbacks callbacks;
	private boolean connected;

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void connect() {
		PlayGamesServer.later(new Runnable() {
			public void run() {
				if (connected) return;
				connected = true;
				callbacks.onConnected(PlayGamesServer.connectionHint());
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public static class Builder {
		private final ConnectionCallbacks callbacks;

		public Builder(Context context, ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}
}

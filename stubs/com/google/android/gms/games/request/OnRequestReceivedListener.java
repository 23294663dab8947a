// Stand-in for Play Games' OnRequestReceivedListener (not served).
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
	void onRequestReceived(GameRequest request);
	void onRequestRemoved(String requestId);
}

/*
 * Creates a GoogleApiClient that carries only the APIs chosen by a bit mask, and connects or
 * disconnects it around the activity's start and stop. On each connection it takes the invitation
 * id and the game requests from the connection hint, then tells the listener. setup must run
 * first, because onStart, onStop, beginUserInitiatedSignIn, signOut and onConnectionSuspended all
 * use mGoogleApiClient without a null check, and onConnected calls the listener that setup stores.
 * The already_logged flag in the UPlayGameSettings preferences is shared state: onStart connects
 * only when it is true, and signOut writes false to it.
 */
package com.privera.armadilloIAB;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;

// Builds and connects the GoogleApiClient for a BaseGameActivity, and keeps what the game was started with.
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * These are bit flags meant to be ORed together: CLIENT_GAMES | CLIENT_APPSTATE is 5, which
	 * makes setup add Games.API and AppStateManager.API but not Plus.API.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;

	private final Activity mActivity;
	private final int mRequestedClients;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	private String mInvitationId;
	private ArrayList<GameRequest> mRequests;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0) builder.addApi(Games.API);
		if ((mRequestedClients & CLIENT_PLUS) != 0) builder.addApi(Plus.API);
		if ((mRequestedClients & CLIENT_APPSTATE) != 0) builder.addApi(AppStateManager.API);
		mGoogleApiClient = builder.build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * The null check makes this return false, rather than throw, when setup has not run yet.
	 */
	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	// signs in again when the player had signed in before
	public void onStart(Activity act) {
		// The flag defaults to false, so on a first launch nothing connects until
		// beginUserInitiatedSignIn is called.
		if (act.getSharedPreferences("UPlayGameSettings", Activity.MODE_PRIVATE).getBoolean("already_logged", false)) mGoogleApiClient.connect();
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		mGoogleApiClient.connect();
	}

	public void signOut() {
		mActivity.getSharedPreferences("UPlayGameSettings", Activity.MODE_PRIVATE).edit().putBoolean("already_logged", false).commit();
		mGoogleApiClient.disconnect();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public ArrayList<GameRequest> getRequests() {
		return mRequests;
	}

	public boolean hasRequests() {
		return mRequests != null && !mRequests.isEmpty();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A null hint gives a null invitation id. The id and the request list are overwritten on
		// every connection, so they only ever hold the values from the latest connect.
		Invitation invitation = connectionHint == null ? null : (Invitation) connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
		mInvitationId = invitation == null ? null : invitation.getInvitationId();
		mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}
}

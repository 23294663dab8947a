/*
 * Builds one GameHelper lazily from the client flags in mRequestedClients and sets it up with this
 * activity in onCreate. It then passes onStart and onStop on to that helper, and the protected
 * methods forward sign-in, sign-out, the API client and the invitation id to it.
 */
package com.privera.armadilloIAB;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

// The billing activity with a GameHelper that signs the player in to Google Play games services.
public abstract class BaseGameActivity extends InappActivity implements GameHelper.GameHelperListener {
	protected GameHelper mHelper;
	protected int mRequestedClients = GameHelper.CLIENT_GAMES;

	/**
	 * Has effect only before the helper is built, which happens at the latest in onCreate.
	 */
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	public GameHelper getGameHelper() {
		if (mHelper == null) mHelper = new GameHelper(this, mRequestedClients);
		return mHelper;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGameHelper().setup(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has built mHelper through getGameHelper, so it is not null here.
		mHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		mHelper.signOut();
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}
}

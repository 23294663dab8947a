// Stand-in for the old Facebook Android SDK's BaseDialogListener (not served): a dialog listener that ignores errors and cancels.
package com.facebook.android;

public abstract class BaseDialogListener implements Facebook.DialogListener {
	public void onFacebookError(FacebookError e) {}
	public void onError(DialogError e) {}
	public void onCancel() {}
}

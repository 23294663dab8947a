// Stand-in for the Unity engine's player view: keeps the current activity and writes each UnitySendMessage to the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("UnitySendMessage", object + "|" + method + "|" + message);
	}
}

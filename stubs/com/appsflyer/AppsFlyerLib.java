// Stand-in for the AppsFlyer SDK (not served): writes what it is sent to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static String key;

	public static void setAppsFlyerKey(String appsFlyerKey) {
		key = appsFlyerKey;
	}

	public static void sendTracking(Context context) {
		Log.i("AppsFlyerLib", key + " launch " + context.getPackageName());
	}

	public static void sendTrackingWithEvent(Context context, String event, String value) {
		Log.i("AppsFlyerLib", key + " event " + event + "=" + value);
	}
}

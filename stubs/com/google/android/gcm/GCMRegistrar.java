// Stand-in for the GCM client library's registrar (not served): keeps the registration id and asks GCM to register.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", registrationId).commit();
	}

	public static void register(Context context, String... senderIds) {
		// Sends no "app" PendingIntent extra, unlike the library.
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gsf");
		intent.putExtra("sender", android.text.TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}

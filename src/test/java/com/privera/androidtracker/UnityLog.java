/*
 * Test helpers. sent reads back the messages logged under the UnitySendMessage tag. idle runs the
 * work posted to the main looper. bindStore registers a fake billing service with Robolectric, so
 * a bind to the Play Store's billing intent is answered by that service.
 */
package com.privera.androidtracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// What the plug-in sent to Unity, read from the log, and the Play Store's part in binding billing.
public final class UnityLog {
	public static List<String> sent(String object, String method) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
			// The limit of 3 keeps any later '|' inside the message body. For example, "Main
			// Camera|refreshGame|Ana" gives the object, the method and "Ana".
			String[] parts = item.msg.split("\\|", 3);
			if (parts[0].equals(object) && parts[1].equals(method)) messages.add(parts[2]);
		}
		return messages;
	}

	public static void idle() {
		// Assertions that follow see the results of callbacks that were posted, not yet run,
		// before this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Arguments alternate SKU and price.
	 */
	public static PlayStoreBilling bindStore(String... skusAndPrices) {
		PlayStoreBilling store = new PlayStoreBilling(RuntimeEnvironment.getApplication(), skusAndPrices);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands this store as the bound service to a bindService call whose intent
		// matches this one.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}
}

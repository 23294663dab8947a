/*
 * Activity that reports an AppsFlyer launch when created and supplies the AppsFlyer-forwarding
 * Alerts.
 */
package com.privera.appsflyer;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.privera.androidtracker.Alerts;
import com.privera.armadilloIAB.InappActivity;

public class AppsFlyerTracker extends InappActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key is set before sendTracking, so the launch is reported under it.
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());
	}
	@Override
	public Alerts createAlerts(String package_name, String analytics_key) {
		// Stored in the inherited alerts field as well as returned.
		alerts = new AlertsAppsFlyer(this, package_name, analytics_key);
		return alerts;
	}
}

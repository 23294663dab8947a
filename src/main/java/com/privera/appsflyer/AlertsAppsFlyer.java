/*
 * Extends the Alerts tracker so each event and page view, after the base class handles it, is also
 * sent to AppsFlyer under one flattened event name.
 */
package com.privera.appsflyer;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.privera.androidtracker.Alerts;

public class AlertsAppsFlyer extends Alerts {

	public AlertsAppsFlyer(Activity pact, String pname, String analytics_key) {
		super(pact, pname, analytics_key);		
	}
	@Override
	public void trackEvent(String category, String action, String label, long value) {
		super.trackEvent(category, action, label, value);
		// Joins the non-empty parts with underscores, so category "shop", action "buy" and label
		// "" give "shop_buy".
		String event = category;
		if (!action.equals("")) event += "_" + action;
		if (!label.equals("")) event += "_" + label;
		
		Log.e("AppsFlyer","event="+event+" value="+value);
		
		// The numeric value is sent as its decimal string.
		AppsFlyerLib.sendTrackingWithEvent(act.getApplicationContext(), event, "" + value);
	}

	@Override
	public void trackPageView(String name) {
		super.trackPageView(name);
		Log.e("AppsFlyer","pageview="+name);

		AppsFlyerLib.sendTrackingWithEvent(act.getApplicationContext(), "pageview", name);
	}
}

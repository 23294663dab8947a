/*
 * Unity player activity that builds and keeps an Alerts object, reads manifest parameters through
 * Alerts and logs alert messages as errors tagged Unity.
 */
package com.privera.androidtracker;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class UPlayUnityActivity extends UnityPlayerActivity {
	protected Alerts alerts;

	public Alerts createAlerts(String package_name, String analytics_key) {
		// Each call replaces the alerts kept before.
		alerts = new Alerts(this, package_name, analytics_key);
		return alerts;
	}

	public String getManifestParam(String name) {
		return Alerts.getManifestParam(this, name);
	}

	public void alert(String message) {
		Log.e("Unity", message);
	}
}

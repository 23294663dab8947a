// Stand-in for Google Analytics' Tracker: writes each hit, with its screen name, to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("GoogleAnalytics", trackingId + " screen=" + screenName + " " + new TreeMap<String, String>(hit));
	}
}

// Stand-in for the old Facebook Android SDK's Util (not served): parses a graph answer, turning an error object into a FacebookError.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare true or false throws JSONException here; the SDK maps both first.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"), error.optInt("code"));
		}
		return json;
	}
}

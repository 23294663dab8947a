// Stand-in for the old Facebook Android SDK's Facebook class (a sign-in service, not served): signs in later on the main
// looper with an access token, answers graph requests from FacebookServer's in-memory graph and completes dialogs.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {
	private final String appId;
	private String accessToken;

	public Facebook(String appId, Activity activity) {
		this.appId = appId;
	}

	private static void later(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		final String answer = FacebookServer.loginAnswer;
		later(new Runnable() {
			public void run() {
				if (answer == null) {
					accessToken = appId + "|token" + (++FacebookServer.ids);
					listener.onComplete(new Bundle());
				} else if (answer.equals("cancel")) {
					listener.onCancel();
				} else {
					listener.onFacebookError(new FacebookError("login refused", Integer.parseInt(answer)));
				}
			}
		});
	}

	/**
	 * Empty here, because authorize finishes sign-in by itself; the SDK completes a single sign-on
	 * from this activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	void logout() {
		accessToken = null;
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		JSONObject node = FacebookServer.graph.get(graphPath);
		// Answers come from FacebookServer's in-memory graph, and a miss or a signed-out call gets
		// this same error; the SDK queries the Graph API.
		if (node != null && accessToken != null) return node.toString();
		return "{\"error\":{\"type\":\"OAuthException\",\"code\":803,\"message\":\"Unknown path " + graphPath + "\"}}";
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		if (!"POST".equals(httpMethod)) return request(graphPath);
		try {
			JSONObject post = new JSONObject().put("id", "post" + (++FacebookServer.ids));
			for (String key : parameters.keySet()) post.put(key, parameters.getString(key));
			JSONObject node = FacebookServer.graph.get(graphPath);
			if (node == null) FacebookServer.graph.put(graphPath, node = new JSONObject().put("data", new JSONArray()));
			node.getJSONArray("data").put(post);
			return new JSONObject().put("id", post.getString("id")).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
		final boolean completed = FacebookServer.dialogsCompleted;
		later(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				if (completed) values.putString(action.equals("feed") ? "post_id" : "request", action + (++FacebookServer.ids));
				listener.onComplete(values);
			}
		});
	}

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
}

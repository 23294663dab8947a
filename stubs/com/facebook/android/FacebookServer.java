// Stand-in for Facebook's servers (a sign-in service and a server, not reachable here): an in-memory graph that a test
// or the example fills, and the answers that its login and dialogs give.
package com.facebook.android;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FacebookServer {
	public static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();
	// null: the login succeeds; "cancel", or an error code for a FacebookError
	public static String loginAnswer = null;
	// whether the person completes the feed and request dialogs
	public static boolean dialogsCompleted = true;
	static int ids;
}

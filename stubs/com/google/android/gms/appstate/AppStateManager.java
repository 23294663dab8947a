// Stand-in for Google Play's cloud save, AppStateManager (a game's server, not served): keeps, per key, this device's
// copy, the server's copy and a version; a load where they differ gives a conflict, which resolve settles.
// saveFromOtherDevice plays another device's save.
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
	public static final Api API = new Api("appstate");
	private static final Map<Integer, byte[]> local = new HashMap<Integer, byte[]>();
	private static final Map<Integer, byte[]> server = new HashMap<Integer, byte[]>();
	private static final Map<Integer, Integer> versions = new HashMap<Integer, Integer>();

	private static void write(int key, byte[] data) {
		server.put(key, data);
		versions.put(key, versions.containsKey(key) ? versions.get(key) + 1 : 1);
	}

	public static void saveFromOtherDevice(int key, byte[] data) {
		write(key, data);
	}

	public static void update(GoogleApiClient client, int key, byte[] data) {
		boolean inStep = !server.containsKey(key) || Arrays.equals(server.get(key), local.get(key));
		local.put(key, data);
		if (inStep) write(key, data);
	}

	/**
	 * Answers at once whatever the client's state; the library needs a connected client.
	 */
	public static PendingResult<StateResult> load(GoogleApiClient client, int key) {
		if (!local.containsKey(key)) local.put(key, server.get(key));
		byte[] mine = local.get(key);
		byte[] theirs = server.get(key);
		if (theirs == null || Arrays.equals(mine, theirs)) return new PendingResult<StateResult>(new StateResult(null, new StateLoadedResult(mine)));
		return new PendingResult<StateResult>(new StateResult(new StateConflictResult(String.valueOf(versions.get(key)), mine, theirs), null));
	}

	/**
	 * Returns nothing here, and a stale version is silently ignored; the library's resolve gives a
	 * PendingResult with the outcome.
	 */
	public static void resolve(GoogleApiClient client, int key, String resolvedVersion, byte[] data) {
		if (!String.valueOf(versions.get(key)).equals(resolvedVersion)) return;
		local.put(key, data);
		write(key, data);
	}

	public static class StateResult {
		private final StateConflictResult conflict;
		private final StateLoadedResult loaded;

		StateResult(StateConflictResult conflict, StateLoadedResult loaded) {
			this.conflict = conflict;
			this.loaded = loaded;
		}

		public StateConflictResult getConflictResult() {
			return conflict;
		}

		public StateLoadedResult getLoadedResult() {
			return loaded;
		}
	}

	public static class StateLoadedResult {
		private final byte[] data;

		StateLoadedResult(byte[] data) {
			this.data = data;
		}

		public byte[] getLocalData() {
			return data;
		}
	}

	public static class StateConflictResult {
		private final String version;
		private final byte[] localData;
		private final byte[] serverData;

		StateConflictResult(String version, byte[] localData, byte[] serverData) {
			this.version = version;
			this.localData = localData;
			this.serverData = serverData;
		}

		public String getResolvedVersion() {
			return version;
		}

		public byte[] getLocalData() {
			return localData;
		}

		public byte[] getServerData() {
			return serverData;
		}
	}
}

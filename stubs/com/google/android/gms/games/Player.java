// Stand-in for Play Games' Player (not served): a player with a name and icon and hi-res image URIs on this machine.
package com.google.android.gms.games;

import android.net.Uri;

import java.io.File;

public class Player {
	private final String id;
	private final String name;
	// false for a player who has set no avatar: the service then gives no image URIs
	public boolean hasImage = true;

	public Player(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getPlayerId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	public Uri getIconImageUri() {
		return hasImage ? Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), "playgames/" + id + "_icon.png")) : null;
	}

	public Uri getHiResImageUri() {
		return hasImage ? Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), "playgames/" + id + "_hires.png")) : null;
	}

	public String getHiResImageUrl() {
		return hasImage ? getHiResImageUri().toString() : null;
	}
}

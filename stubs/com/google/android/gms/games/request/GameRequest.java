// Stand-in for Play Games' GameRequest (not served): a gift or a wish from one player to another.
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.HashSet;
import java.util.Set;

public class GameRequest {
	public static final int TYPE_GIFT = 1;
	public static final int TYPE_WISH = 2;
	private final String id;
	private final int type;
	private final Player sender;
	private final byte[] data;
	private final long expires;
	final Set<String> consumedBy = new HashSet<String>();
	boolean dismissed;

	public GameRequest(String id, int type, Player sender, byte[] data, long expires) {
		this.id = id;
		this.type = type;
		this.sender = sender;
		this.data = data;
		this.expires = expires;
	}

	public String getRequestId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public Player getSender() {
		return sender;
	}

	public byte[] getData() {
		return data;
	}

	public long getExpirationTimestamp() {
		return expires;
	}

	// a request here is a plain object, not a view on a buffer: it is its own frozen copy
	public GameRequest freeze() {
		return this;
	}

	public boolean isConsumed(String playerId) {
		return consumedBy.contains(playerId);
	}
}

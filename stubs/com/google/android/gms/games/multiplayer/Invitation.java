// Stand-in for Play Games' Invitation (not served): an invitation to another player's room.
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
	private final String id;

	public Invitation(String id) {
		this.id = id;
	}

	public String getInvitationId() {
		return id;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only the id is parcelled here; real invitations also carry their inviter.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		public Invitation createFromParcel(Parcel in) {
			return new Invitation(in.readString());
		}

		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};
}

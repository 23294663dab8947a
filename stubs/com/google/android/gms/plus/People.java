// Stand-in for Google+'s People API (not served): gives the people in PlayGamesServer's circles, in pages.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.PlayGamesServer;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class People {
	public static final int PAGE_SIZE = 2;

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		List<Person> all = PlayGamesServer.people;
		// Pages hold PAGE_SIZE people and the token is the next index as text, so a non-numeric
		// token throws here; real page tokens are opaque.
		int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
		int to = Math.min(all.size(), from + PAGE_SIZE);
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(all.subList(from, to), to < all.size() ? String.valueOf(to) : null));
	}

	public PendingResult<LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
		List<Person> found = new ArrayList<Person>();
		for (Person p : PlayGamesServer.people) if (Arrays.asList(personIds).contains(p.getId())) found.add(p);
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(found, null));
	}

	public static class LoadPeopleResult {
		private final PersonBuffer buffer;
		private final String nextPageToken;

		LoadPeopleResult(List<Person> people, String nextPageToken) {
			this.buffer = new PersonBuffer(people);
			this.nextPageToken = nextPageToken;
		}

		public PersonBuffer getPersonBuffer() {
			return buffer;
		}

		public String getNextPageToken() {
			return nextPageToken;
		}

		// the result here is a plain list in memory, not a buffer to free
		public void release() {
		}
	}
}

package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;

/**
 * Part of the Google Play services stand-in (see Plus): the current person is the local account,
 * who sees no one else.
 */
public class People {
	public static class LoadPeopleResult {
		final PersonBuffer personBuffer;

		LoadPeopleResult(PersonBuffer personBuffer) {
			this.personBuffer = personBuffer;
		}

		public Status getStatus() {
			return new Status(CommonStatusCodes.SUCCESS);
		}

		public PersonBuffer getPersonBuffer() {
			return personBuffer;
		}
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(new PersonBuffer(new ArrayList<Person>())));
	}

	/** Null while the client is not connected. */
	public Person getCurrentPerson(GoogleApiClient client) {
		return client.isConnected() ? new Person() : null;
	}
}

package com.google.android.gms.plus.model.people;

import java.util.List;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): a list of
 * people; it holds nothing to release.
 */
public class PersonBuffer {
	final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = people;
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int position) {
		return people.get(position);
	}

	public void close() {
	}
}

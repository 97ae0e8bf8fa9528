package com.fm.android.pm;

import com.j256.ormlite.field.DatabaseField;

/**
 * Sample row holding a timestamp; DatabaseHelper writes two of them when the database is created.
 */
public class SimpleDataEntry {
	@DatabaseField(generatedId = true)
	int id;
	@DatabaseField
	long millis;

	SimpleDataEntry() {
	}

	public SimpleDataEntry(long millis) {
		this.millis = millis;
	}
}

/*
 * ORMLite row that keeps a favorite member as an indexed plain Integer rather than a foreign
 * object.
 */
package com.fm.android.model;

import com.j256.ormlite.field.DatabaseField;

public class FavoriteListEntry {
	@DatabaseField(index = true)
	protected Integer member;

}

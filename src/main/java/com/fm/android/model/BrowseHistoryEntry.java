/*
 * ORMLite row that records a browse date with an indexed foreign reference to a member row.
 */
package com.fm.android.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class BrowseHistoryEntry {
	@DatabaseField
	protected Date date;

	@DatabaseField(foreign = true, index = true)
	protected MemberInfoEntry member;

}

/*
 * ORMLite row with a generated id whose indexed member reference is filled in automatically when
 * the row is queried.
 */
package com.fm.android.model;

import com.j256.ormlite.field.DatabaseField;

public class ConversationListEntry {
	@DatabaseField(generatedId = true, index = true)
	private int id;// primary id
	@DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
	protected MemberInfoEntry member;

}

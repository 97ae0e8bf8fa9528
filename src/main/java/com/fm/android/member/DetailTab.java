package com.fm.android.member;

/**
 * Which detail page opens first: replies or likes.
 */
public enum DetailTab {
	SHOW_REPLY, SHOW_LIKE
}

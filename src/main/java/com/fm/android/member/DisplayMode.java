package com.fm.android.member;

/**
 * Display modes EMBEDDED and FRAGMENT, carried in MemberArgs.mode.
 */
public enum DisplayMode {
	EMBEDDED, FRAGMENT
}

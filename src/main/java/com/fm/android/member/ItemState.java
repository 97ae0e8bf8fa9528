/*
 * Declares three item states as plain constants.
 */
package com.fm.android.member;

public enum ItemState {
	ENABLED,
	DISABLED,
	USED
}

/*
 * Declares two profile targets as plain constants.
 */
package com.fm.android.member;

public enum ProfileTarget {
	SELF,
	MEMBER;
}

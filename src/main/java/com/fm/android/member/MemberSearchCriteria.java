/*
 * Serializable member search filters: a keyword plus three flags that default to false.
 */
package com.fm.android.member;

import java.io.Serializable;

public class MemberSearchCriteria implements Serializable {
	public String keyword;
	public boolean hasPhoto = false;
	public boolean onlineOnly = false;
	public boolean vipOnly = false;
}

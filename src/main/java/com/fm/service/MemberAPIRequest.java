/*
 * Carries one action aimed at another member as a serializable Request, along with the target
 * member's id and optional abuse details.
 */
package com.fm.service;

import java.io.Serializable;

public class MemberAPIRequest extends Request implements Serializable {
	private static final long serialVersionUID = -296316997127563551L;

	public enum Action {
		BLOCK,
		UNBLOCK,
		LIKE,
		UNLIKE,
		REPORT_ABUSE
	}

	private Action action;
	/**
	 * A primitive int, so it reads as 0 when never set, the same as an explicit 0.
	 */
	private int memberId;
	private AbuseInfo abuseInfo;
	
	public Action getAction() {
		return this.action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
	public int getMemberId() {
		return this.memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public AbuseInfo getAbuseInfo() {
		return abuseInfo;
	}
	public void setAbuseInfo(AbuseInfo abuseInfo) {
		this.abuseInfo = abuseInfo;
	}
}

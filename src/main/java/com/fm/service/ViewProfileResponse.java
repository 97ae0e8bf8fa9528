/*
 * Profile reply that holds the member's details and two token counts next to the return code.
 * referalToken has only a getter, and an int left unset reads 0.
 */
package com.fm.service;

import java.io.Serializable;

public class ViewProfileResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private MemberInfo memberInfo;
	private int freeToken;
	private int referalToken;

	public ViewProfileResponse(int rtnCode) {
		super(rtnCode);
	}

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(MemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

	public int getFreeToken() {
		return freeToken;
	}

	public void setFreeToken(int freeToken) {
		this.freeToken = freeToken;
	}

	public int getReferalToken() {
		return referalToken;
	}
}

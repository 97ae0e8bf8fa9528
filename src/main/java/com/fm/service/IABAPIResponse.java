package com.fm.service;

import java.io.Serializable;

/**
 * Reply to an IABAPIRequest: the membership as it stands after the purchase.
 */
public class IABAPIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private MembershipInfo membershipInfo;

	public IABAPIResponse(int rtnCode) {
		super(rtnCode);
	}

	public MembershipInfo getMembershipInfo() {
		return membershipInfo;
	}

	public void setMembershipInfo(MembershipInfo membershipInfo) {
		this.membershipInfo = membershipInfo;
	}
}

/*
 * Carries a member's basic profile and friend-request details in one serializable Request; both
 * stay null until set.
 */
package com.fm.service;

import java.io.Serializable;

public class AppInitConfigRequest extends Request implements Serializable {
	private static final long serialVersionUID = -296316997127563551L;
	private MemberBasicInfo basicInfo;
	private MemberFriendReq friendReq;
	public MemberBasicInfo getBasicInfo() {
		return basicInfo;
	}
	public void setBasicInfo(MemberBasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}
	public MemberFriendReq getFriendReq() {
		return friendReq;
	}
	public void setFriendReq(MemberFriendReq friendReq) {
		this.friendReq = friendReq;
	}
	

	
	
}

package com.fm.service;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a member listing; Response's paging tells which page of how many.
 */
public class MemberListResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<MemberInfo> memberInfoList;

	public MemberListResponse(int rtnCode) {
		super(rtnCode);
	}

	public List<MemberInfo> getMemberInfoList() {
		return memberInfoList;
	}

	public void setMemberInfoList(List<MemberInfo> memberInfoList) {
		this.memberInfoList = memberInfoList;
	}
}

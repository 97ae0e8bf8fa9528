package com.fm.service.pm;

import com.fm.service.Response;

import java.io.Serializable;
import java.util.List;

/**
 * The invitations after the id the sync asked from; an empty list means none are left.
 */
public class UnsyncedFIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<FriendInvitationData> friendInvitationDatas;

	public UnsyncedFIResponse(int rtnCode) {
		super(rtnCode);
	}

	public List<FriendInvitationData> getFriendInvitationDatas() {
		return friendInvitationDatas;
	}

	public void setFriendInvitationDatas(List<FriendInvitationData> friendInvitationDatas) {
		this.friendInvitationDatas = friendInvitationDatas;
	}
}

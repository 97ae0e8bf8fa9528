package com.fm.service.pm;

import java.io.Serializable;

/**
 * A friend invitation: a message with an invitation type and the invitee's acceptance code.
 */
public class FriendInvitationData extends PersonalMessageData implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer type;
	private String acceptence;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getAcceptence() {
		return acceptence;
	}

	public void setAcceptence(String acceptence) {
		this.acceptence = acceptence;
	}
}

package com.fm.service.pm;

import com.fm.service.Request;

import java.io.Serializable;

/**
 * Answers the invitation with this id with the acceptance code the invitee chose.
 */
public class ReplyFIRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String acceptance;

	public ReplyFIRequest(Long id, String acceptance) {
		this.id = id;
		this.acceptance = acceptance;
	}

	public Long getId() {
		return id;
	}

	public String getAcceptance() {
		return acceptance;
	}
}

/*
 * Message to one member, with both values set through setters. Because there is no constructor of
 * its own, memberId reads 0 and content null until those setters are called.
 */
package com.fm.service.pm;

import com.fm.service.Request;

import java.io.Serializable;

public class SendMsgRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;
	private int memberId;
	private String content;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

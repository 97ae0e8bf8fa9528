/*
 * Friend-invitation request to the member with memberId, of the given type, both set by the
 * constructor. content is set only through setContent and is null until then.
 */
package com.fm.service.pm;

import com.fm.service.Request;

import java.io.Serializable;

public class SendFIRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;
	private int memberId;
	private int type;
	private String content;

	public SendFIRequest(int memberId, int type) {
		this.memberId = memberId;
		this.type = type;
	}

	public int getMemberId() {
		return memberId;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

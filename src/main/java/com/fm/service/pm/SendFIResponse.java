package com.fm.service.pm;

import com.fm.service.Response;

import java.io.Serializable;

/**
 * secToNextToken is null unless the invitation spent a token; tokenCount is what is left then.
 */
public class SendFIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer secToNextToken;
	private int tokenCount;

	public SendFIResponse(int rtnCode) {
		super(rtnCode);
	}

	public Integer getSecToNextToken() {
		return secToNextToken;
	}

	public void setSecToNextToken(Integer secToNextToken) {
		this.secToNextToken = secToNextToken;
	}

	public int getTokenCount() {
		return tokenCount;
	}

	public void setTokenCount(int tokenCount) {
		this.tokenCount = tokenCount;
	}
}

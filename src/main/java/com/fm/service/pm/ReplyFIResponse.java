/*
 * Carries only the return code given to Response, with no fields of its own.
 */
package com.fm.service.pm;

import com.fm.service.Response;

import java.io.Serializable;

public class ReplyFIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;

	public ReplyFIResponse(int rtnCode) {
		super(rtnCode);
	}
}

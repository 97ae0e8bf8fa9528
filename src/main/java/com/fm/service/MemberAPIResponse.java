/*
 * Reports the result of a member action, echoing the action and the target member's id next to any
 * error messages. The status code is passed to the Response constructor.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class MemberAPIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 16572053474558300L;
	/**
	 * Starts as null, not empty, so callers must null-check before iterating.
	 */
	private List<String> errors;
	private MemberAPIRequest.Action action;
	private int memberId;
	
	public MemberAPIResponse(int statusCode) {
		super(statusCode);
	}
	public int getMemberId() {
		return memberId;
	}
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	public MemberAPIRequest.Action getAction() {
		return action;
	}
	public void setAction(MemberAPIRequest.Action action) {
		this.action = action;
	}
	public List<String> getErrors() {
		return errors;
	}
	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
}

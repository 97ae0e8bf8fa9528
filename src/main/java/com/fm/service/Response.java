/*
 * Base class for the service's replies. It carries a return code, a reason, a name, a minimum app
 * version, paging and per-field error messages. The constant codes use 0 for success and negative
 * numbers for errors, and isSuccess treats any non-negative code as success. Subclasses pass their
 * code up through the constructor, which also attaches a default Paging.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Map;

public class Response implements Serializable {

	private static final long serialVersionUID = -7213306752665866567L;

	/**
	 * Zero means success; every error code below is negative, grouped by the tens digit
	 * (login/profile around -10, records -20, FI -30, photo -50, VIP -60).
	 */
	public static final int RC_SUCCESS = 0;
	public static final int RC_UNKNOWN_ERROR = -2;
	public static final int RC_INVALID_PARAM = -1;
	public static final int RC_LOGIN_REQUIRED = -10;
	public static final int RC_PROFILE_REQUIRED = -11;
	public static final int RC_PHOTO_REQUIRED = -12;
	public static final int RC_PROFILE_APPROVAL_REQUIRED = -13;
	public static final int RC_MEMBER_NOT_EXIST = -20;
	public static final int RC_FRIEND_REQUIRED = -21;
	public static final int RC_RECORD_NOT_FOUND = -22;
	public static final int RC_RECORD_ALREADY_EXISTS = -23;
	public static final int RC_LIKE_ALREADY_EXISTS = -24;
	public static final int RC_PHOTO_RETANT_PERIOD = -50;
	public static final int RC_SERVICE_REQUIRE_VIP = -60;
	public static final int RC_NO_FREE_MSG_TOKEN = -61;
	public static final int RC_FI_ALREADY_SENT = -30;
	public static final int RC_FI_ALREADY_ACCEPTED = -31;
	public static final int RC_NO_TOKEN = -32;	
	
	private int rtnCode;
	private String reason;
	private String name;
	private int minAppVer;
	private Paging paging;
	/**
	 * Null until set; it is not created by the constructor.
	 */
	private Map<String, String> fieldErrors;
	
	/**
	 * Always gives the reply a fresh Paging, page 1 of 1 with no entries, so getPaging is not null
	 * unless setPaging is later called with null.
	 */
	public Response(int rtnCode) {
		super();
		this.rtnCode = rtnCode;
		this.paging = new Paging();
	}
	
	/**
	 * Checks only the sign: 0 or any positive code counts as success, and every negative constant
	 * above counts as failure.
	 */
	public boolean isSuccess(){
		return this.rtnCode >=0 ? true : false;
	}
	
	public int getRtnCode() {
		return rtnCode;
	}
	public void setRtnCode(int rtnCode) {
		this.rtnCode = rtnCode;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getMinAppVer() {
		return minAppVer;
	}
	public void setMinAppVer(int minAppVer) {
		this.minAppVer = minAppVer;
	}
	public Paging getPaging() {
		return paging;
	}
	public void setPaging(Paging paging) {
		this.paging = paging;
	}

	public Map<String, String> getFieldErrors() {
		return fieldErrors;
	}

	public void setFieldErrors(Map<String, String> fieldErrors) {
		this.fieldErrors = fieldErrors;
	}
}

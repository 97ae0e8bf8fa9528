/*
 * Holds a message record and a list of errors side by side with the return code. Both are plain
 * fields with setters, so either one stays null when its setter is not called.
 */
package com.fm.service.pm;

import com.fm.service.Response;

import java.io.Serializable;
import java.util.List;

/**
 * On success carries the message as stored; on failure the errors to show.
 */
public class SendMsgResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private PersonalMessageData personalMessageData;
	private List<String> errors;

	public SendMsgResponse(int rtnCode) {
		super(rtnCode);
	}

	public PersonalMessageData getPersonalMessageData() {
		return personalMessageData;
	}

	public void setPersonalMessageData(PersonalMessageData personalMessageData) {
		this.personalMessageData = personalMessageData;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
}

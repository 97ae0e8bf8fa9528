/*
 * Profile-edit reply that adds a list of error messages to the return code passed to Response.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class EditProfileResponse extends Response implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> errors;

	public EditProfileResponse(int rtnCode) {
		super(rtnCode);
	}

	public List<String> getErrors() {
		return errors;
	}
}

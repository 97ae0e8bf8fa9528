/*
 * Adds nothing to SigninResponse, so a Google sign-up is answered with the member id and first-run
 * flag.
 */
package com.fm.service;

import java.io.Serializable;

public class GoogleSignupResponse extends SigninResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public GoogleSignupResponse(int rtnCode) {
		super(rtnCode);
	}
}

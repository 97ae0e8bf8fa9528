/*
 * Adds nothing to SigninResponse, so a Facebook sign-up is answered with the member id and
 * first-run flag.
 */
package com.fm.service;

import java.io.Serializable;

public class FacebookSignupResponse extends SigninResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public FacebookSignupResponse(int rtnCode) {
		super(rtnCode);
	}
}

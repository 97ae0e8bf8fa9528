/*
 * Facebook sign-in request whose three values are fixed by the constructor. The constructor takes
 * email first, while FacebookSignupRequest's constructor takes userId first and reorders them.
 */
package com.fm.service;

import java.io.Serializable;

public class FacebookSigninRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;
	private String email;
	private String accessToken;
	private String userId;

	public FacebookSigninRequest(String email, String accessToken, String userId) {
		this.email = email;
		this.accessToken = accessToken;
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public String getAccessToken() {
		return accessToken;
	}
}

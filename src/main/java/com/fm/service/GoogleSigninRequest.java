/*
 * Google sign-in request holding the Google user id, access token and email. The constructor sets
 * all three in that order, and there are no setters.
 */
package com.fm.service;

import java.io.Serializable;

public class GoogleSigninRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String accessToken;
	private String email;

	public GoogleSigninRequest(String userId, String accessToken, String email) {
		this.userId = userId;
		this.accessToken = accessToken;
		this.email = email;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getEmail() {
		return email;
	}
}

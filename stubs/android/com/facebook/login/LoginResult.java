package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Part of the Facebook SDK stand-in (see com.facebook.FacebookSdk).
 */
public class LoginResult {
	final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}

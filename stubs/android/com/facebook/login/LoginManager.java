package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Part of the Facebook SDK stand-in (see com.facebook.FacebookSdk): logging out clears the current
 * AccessToken.
 */
public class LoginManager {
	static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}

/*
 * Google sign-up request: the sign-in fields, passed on in the same order, plus the app's package
 * name and version, all fixed by the constructor.
 */
package com.fm.service;

import java.io.Serializable;

public class GoogleSignupRequest extends GoogleSigninRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private String packageName;
	private String appVersion;

	public GoogleSignupRequest(String userId, String accessToken, String email, String packageName,
			String appVersion) {
		super(userId, accessToken, email);
		this.packageName = packageName;
		this.appVersion = appVersion;
	}
}

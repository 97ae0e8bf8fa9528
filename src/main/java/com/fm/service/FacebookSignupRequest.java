/*
 * Sign-up request made of the Facebook sign-in fields plus the app's package name and version. Its
 * constructor takes userId first and hands the values on in the parent's email-first order.
 */
package com.fm.service;

import java.io.Serializable;

public class FacebookSignupRequest extends FacebookSigninRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private String packageName;
	private String appVersion;

	public FacebookSignupRequest(String userId, String accessToken, String email,
			String packageName, String appVersion) {
		super(email, accessToken, userId);
		this.packageName = packageName;
		this.appVersion = appVersion;
	}
}

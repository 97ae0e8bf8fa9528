/*
 * Username and password sign-in request, both fixed by the constructor. Launch builds one and
 * posts it as JSON to the sign-in service.
 */
package com.fm.service;

import java.io.Serializable;

public class SigninRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String password;

	public SigninRequest(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}

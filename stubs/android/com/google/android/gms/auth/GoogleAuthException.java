package com.google.android.gms.auth;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus).
 */
public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}

package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus); the local
 * account needs no consent, so the stand-in never throws it.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}

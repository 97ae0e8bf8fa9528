package com.google.android.gms.auth;

import android.content.Context;

import com.fm.standin.LocalAccount;

import java.io.IOException;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): hands out the
 * local account's token, "google-token:" + its e-mail, for any scope; other accounts are unknown.
 */
public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (!LocalAccount.EMAIL.equals(accountName))
			throw new GoogleAuthException("Unknown account: " + accountName);
		return LocalAccount.googleToken();
	}
}

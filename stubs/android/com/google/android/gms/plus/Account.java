package com.google.android.gms.plus;

import com.fm.standin.LocalAccount;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Part of the Google Play services stand-in (see Plus): the signed-in account's name.
 */
public class Account {
	public String getAccountName(GoogleApiClient client) {
		return LocalAccount.EMAIL;
	}
}

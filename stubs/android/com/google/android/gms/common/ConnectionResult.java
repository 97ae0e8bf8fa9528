package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;

import com.fm.standin.LocalAccount;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): a connection
 * fails with SIGN_IN_REQUIRED until the app has chosen the account; the resolution is the account
 * chooser, which offers only the local account, so handing it out chooses that account.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	final int errorCode;
	final Context context;

	public ConnectionResult() {
		this(SUCCESS, null);
	}

	public ConnectionResult(int errorCode, Context context) {
		this.errorCode = errorCode;
		this.context = context;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return errorCode == SIGN_IN_REQUIRED;
	}

	public PendingIntent getResolution() {
		if (!hasResolution())
			return null;
		LocalAccount.setGoogleAccountChosen(context, true);
		return PendingIntent.getActivity(context, 0, AccountManager.newChooseAccountIntent(null, null,
				new String[] {"com.google"}, false, null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		if (hasResolution())
			activity.startIntentSenderForResult(getResolution().getIntentSender(), requestCode, null, 0, 0, 0);
	}
}

package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus): connections
 * never fail there, so every result is a success with nothing to resolve.
 */
public class ConnectionResult {
	public int getErrorCode() {
		return 0;
	}

	public boolean hasResolution() {
		return false;
	}

	public PendingIntent getResolution() {
		return null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
	}
}

package com.google.android.gms.common.api;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus).
 */
public class Status {
	final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

package com.google.android.gms.common.api;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus).
 */
public class CommonStatusCodes {
	public static final int SUCCESS = 0;
}

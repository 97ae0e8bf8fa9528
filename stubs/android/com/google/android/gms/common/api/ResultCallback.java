package com.google.android.gms.common.api;

/**
 * Part of the Google Play services stand-in (see com.google.android.gms.plus.Plus).
 */
public interface ResultCallback<R> {
	void onResult(R result);
}

package com.fm.android.member;

/**
 * Receives a single result of type V.
 */
interface ResultCallback2<V> {
	void onResult(V object);
}

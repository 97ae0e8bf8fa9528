package com.fm.android.member;

/**
 * A list row view: onResult hands it the item of type V to show.
 */
interface ItemView<V> {
	void onResult(V object);
}

/*
 * Single-method hook through which a result of type T is delivered.
 */
package com.fm.android;

public interface Callback<T> {

	void onResult(T data);
	
}

package com.facebook;

import android.content.Intent;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk): the stand-in's login ends at once, without a
 * login screen whose result would come back here, so no activity result is its.
 */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}

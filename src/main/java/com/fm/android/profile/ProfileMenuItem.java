package com.fm.android.profile;

import android.content.Context;

/**
 * One row of the profile menu: its action text, the screen it opens and its status label.
 */
class ProfileMenuItem {
	final String action;
	final Class<?> activityClass;
	final int descriptionRes;
	int statusResId;

	ProfileMenuItem(Context context, String action, Class<?> activityClass, int statusResId) {
		this.action = action;
		this.activityClass = activityClass;
		this.descriptionRes = statusResId;
		this.statusResId = statusResId;
	}

	@Override
	public String toString() {
		return action;
	}
}

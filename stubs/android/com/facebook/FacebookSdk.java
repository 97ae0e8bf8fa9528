package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that can't be had here; only the
 * members the app calls are written. It answers as one local account whose details are settings in
 * com.fm.standin.LocalAccount: tapping the LoginButton logs that account in at once (the current
 * AccessToken, token "facebook-token:" + its user id, is set and the callback's onSuccess called),
 * logging out clears it, and the "me" Graph request answers from the settings (id, name, email,
 * picture url with is_silhouette false) on the main thread. Like
 * views are plain views. As the SDK does, the current token is kept in the app's preferences and
 * read again by sdkInitialize.
 */
public class FacebookSdk {
	static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		AccessToken.current = AccessToken.load(preferences());
	}

	static SharedPreferences preferences() {
		return applicationContext.getSharedPreferences("facebook-stand-in", Context.MODE_PRIVATE);
	}
}

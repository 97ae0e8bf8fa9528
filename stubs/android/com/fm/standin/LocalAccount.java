package com.fm.standin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the one local account that the sign-in stand-ins (Google Play services in
 * stubs/android/com/google/android/gms, the Facebook SDK in stubs/android/com/facebook) answer as.
 * Tokens they hand out, which the web-service replacement accepts:
 * Google: GoogleAuthUtil.getToken gives "google-token:" + EMAIL;
 * Facebook: AccessToken.getToken gives "facebook-token:" + FACEBOOK_USER_ID.
 * Photo URLs point at the web-service replacement (the app's server_base_url).
 * Whether the app has chosen the Google account is kept in the app's preferences, as Google Play
 * services keeps an app's default account.
 */
public class LocalAccount {
	public static final String EMAIL = "local.member@example.com";
	public static final String DISPLAY_NAME = "Local Member";
	public static final String GOOGLE_PERSON_ID = "100000000000000000001";
	public static final String GOOGLE_PHOTO_URL = "http://localhost:8765/stub/google-photo.jpg";
	public static final String FACEBOOK_USER_ID = "1000000000000001";
	public static final String FACEBOOK_PICTURE_URL = "http://localhost:8765/stub/facebook-photo.jpg";

	public static String googleToken() {
		return "google-token:" + EMAIL;
	}

	public static String facebookToken() {
		return "facebook-token:" + FACEBOOK_USER_ID;
	}

	public static boolean isGoogleAccountChosen(Context context) {
		return preferences(context).getBoolean("chosen", false);
	}

	public static void setGoogleAccountChosen(Context context, boolean chosen) {
		preferences(context).edit().putBoolean("chosen", chosen).apply();
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("google-stand-in", Context.MODE_PRIVATE);
	}
}

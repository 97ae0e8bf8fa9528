package com.google.android.gms.plus;

/**
 * Stand-in for Google Play services (com.google.android.gms: auth, common, plus), a sign-in service
 * that can't be had here; only the members the app calls are written. It answers as one local
 * account whose details are settings in com.fm.standin.LocalAccount: connecting a client succeeds
 * once the app has chosen that account through the resolution of a failed connection (see
 * ConnectionResult) and calls onConnected on the main thread, the current person and account name are that
 * account's, GoogleAuthUtil.getToken hands out "google-token:" + its e-mail, the visible-people
 * list is empty and the +1 button is a plain view. Scopes and APIs are accepted and not checked.
 */
public class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();
}

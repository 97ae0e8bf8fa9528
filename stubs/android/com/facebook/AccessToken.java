package com.facebook;

import android.content.SharedPreferences;

/**
 * Part of the Facebook SDK stand-in (see FacebookSdk): the login of the local account.
 */
public class AccessToken {
	static AccessToken current;
	final String token;
	final String userId;

	/**
	 * Takes only the token and user id, while the SDK's constructor also takes the application id,
	 * permissions and expiry.
	 */
	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
		if (FacebookSdk.applicationContext != null) {
			SharedPreferences.Editor editor = FacebookSdk.preferences().edit().clear();
			if (accessToken != null)
				editor.putString("token", accessToken.token).putString("user_id", accessToken.userId);
			editor.apply();
		}
	}

	static AccessToken load(SharedPreferences preferences) {
		String token = preferences.getString("token", null);
		return token == null ? null : new AccessToken(token, preferences.getString("user_id", null));
	}
}

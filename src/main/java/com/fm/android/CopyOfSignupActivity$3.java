package com.fm.android;

import android.os.AsyncTask;

import com.fm.android.net.ApiClient;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.service.GoogleSigninRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * Gets a Google access token on a worker thread and posts it to the server's Google sign-in
 * endpoint.
 */
class CopyOfSignupActivity$3 extends AsyncTask<String, Object, Integer> {
	final CopyOfSignupActivity activity;

	CopyOfSignupActivity$3(final CopyOfSignupActivity activity) {
		this.activity = activity;
	}

	String token;

	@Override
	protected Integer doInBackground(String... params) {
		// This runs off the main thread because getAccessToken blocks on the network.
		return signInWithToken(params);
	}

	protected Integer signInWithToken(final String... params) {
		// One token request and one post per scope; onConnected passes a single scope.
		for (String scope : params) {
			token = activity.getAccessToken(scope);
			ApiClient client = ApiClient.getDefaultInstance();
			// Cookies are cleared before each post so that no earlier session goes with it.
			ApiClient.getDefaultInstance().getCookieStore().clear();
			GoogleSigninRequest x = new GoogleSigninRequest("", token,
					"I am wrong!!Get from Email!!");
			String xStr = OrmLiteActivity.GSON.toJson(x);
			StringEntity entity = null;
			try {
				entity = new StringEntity(xStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// asyncPost returns at once; the outcome is reported to CopyOfSignupActivity$3$1.
			client.asyncPost(activity, "json/googleSigninService", entity,
					"application/json", new CopyOfSignupActivity$3$1(
							this));
		}
		// The result is always null; success and failure are handled only in the reply handler.
		return null;

	}
}

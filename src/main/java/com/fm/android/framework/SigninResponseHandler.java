/*
 * Forwards a sign-in reply to onSigninSuccess, or a transport failure to onSigninFailure, on the
 * activity that started it.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;
import com.fm.service.SigninResponse;

import org.apache.http.Header;

public final class SigninResponseHandler  extends ErrorAwareResponseHandler {
	final OrmLiteActivity activity;
	
	public SigninResponseHandler(OrmLiteActivity activity,
			Class responseClass) {
		super(responseClass);
		this.activity = activity;
	}

	@Override
	public void handleResponse(final Response r) {
		// Assumes the handler was built with SigninResponse; no lifecycle check precedes the call.
		activity.onSigninSuccess((SigninResponse)r);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		activity.onSigninFailure(statusCode, headers, error, content);
    }
	
}

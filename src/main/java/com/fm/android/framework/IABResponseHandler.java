/*
 * Forwards the server's reply to an IAB request, or the transport failure, to the activity that
 * posted it, unless that activity has been destroyed by then.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.IABAPIResponse;
import com.fm.service.Response;

import org.apache.http.Header;

public final  class IABResponseHandler extends ErrorAwareResponseHandler {
	final OrmLiteFragmentActivity activity;
	
	public IABResponseHandler(OrmLiteFragmentActivity activity,
			Class responseClass) {
		super(responseClass);
		this.activity = activity;
	}

	@Override
	public void handleResponse(final Response r) {
		if (!activity.destroyed) {
			// The cast relies on the handler being built with IABAPIResponse, as sendIABRequest
			// does.
			activity.onIABResponse((IABAPIResponse)r);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		if (!activity.destroyed) {
			activity.onIABFailure(statusCode, headers, error, content);
		}
    }
}

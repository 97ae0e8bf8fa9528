/*
 * Returns the outcome of a friend invitation to the sending activity together with the original
 * SendFIRequest, so its hooks can tell which invitation succeeded or failed.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;

import org.apache.http.Header;

public final  class SendFIResponseHandler  extends ErrorAwareResponseHandler {
	final OrmLiteActivity activity;
	private SendFIRequest request;
	
	public SendFIResponseHandler(OrmLiteActivity activity,
			Class responseClass, SendFIRequest request) {
		super(responseClass);
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void handleResponse(final Response r) {
		// No lifecycle check precedes the call, and the cast assumes SendFIResponse was the class
		// given at construction.
		activity.onFriendInviteSuccess(this.request, (SendFIResponse)r);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		activity.onFriendInviteFailure(this.request, statusCode, headers, error, content);
    }
}

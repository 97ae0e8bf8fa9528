/*
 * Passes a member API reply or transport failure straight to the sending activity's
 * onMemberApiSuccess or onMemberApiFailure, with no check on the activity's lifecycle.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberAPIResponse;
import com.fm.service.Response;

import org.apache.http.Header;

public final class MemberApiResponseHandler extends ErrorAwareResponseHandler {
	final OrmLiteActivity activity;
	
	public MemberApiResponseHandler(OrmLiteActivity activity,
			Class responseClass) {
		super(responseClass);
		this.activity = activity;
	}

	@Override
	public void handleResponse(final Response r) {
		// Casts on the assumption that the handler was built with MemberAPIResponse.
		activity.onMemberApiSuccess((MemberAPIResponse)r);
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		activity.onMemberApiFailure(statusCode, headers, error, content);
    }
}

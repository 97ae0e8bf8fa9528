/*
 * Forwards member API results to the owning MemberFragment: parsed responses go to
 * onMemberApiSuccess as a MemberAPIResponse, and transport failures go to onMemberApiFailure with
 * their status and message.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberAPIResponse;
import com.fm.service.Response;

import org.apache.http.Header;

public final class MemberApiCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;

	// Constructor
	//
	public MemberApiCallback(MemberFragment owner, Class respClass) {
		super(respClass);
		this.owner = owner;
	}

	@Override
	public void handleResponse(Response response) {
		// There is no isSuccess check here, so the fragment also receives failed replies.
		owner.onMemberApiSuccess((MemberAPIResponse) response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		owner.onMemberApiFailure(statusCode, headers, t, errMsg);

	}
}

/*
 * Forwards member list results to the owning MemberFragment, and passes transport failures on in
 * full.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberListResponse;
import com.fm.service.Response;

import org.apache.http.Header;

public final class MemberListCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;

	// Constructor
	//
	public MemberListCallback(MemberFragment owner, Class respClass) {
		super(respClass);
		this.owner = owner;
	}

	@Override
	public void handleResponse(Response response) {
		// A parsed response whose isSuccess is false is dropped, with no call to the fragment and
		// no message shown.
		if (response.isSuccess()) {
			owner.onMemberListSuccess((MemberListResponse) response);
		} 
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		owner.onMemberListFailure(statusCode, headers, t, errMsg);

	}
}

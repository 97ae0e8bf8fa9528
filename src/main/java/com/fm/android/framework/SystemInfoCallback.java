/*
 * Forwards system info results to the owning MemberFragment only while its view exists, because
 * both the response path and the failure path check viewDestroyed first.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;
import com.fm.service.SystemResponse;

import org.apache.http.Header;

public final class SystemInfoCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;

	// Constructor
	//
	public SystemInfoCallback(MemberFragment owner, Class respClass) {
		super(respClass);
		this.owner = owner;
	}

	@Override
	public void handleResponse(Response response) {
		// Ignore the response once the view is gone
		if (owner.viewDestroyed)
			return;
		
		owner.onSystemInfoSuccess((SystemResponse) response);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		// Failures are dropped under the same rule, so the fragment never handles either result
		// after its view is destroyed.
		if (owner.viewDestroyed)
			return;
		
		owner.onSystemInfoFailure(statusCode, headers, t, errMsg);
	}
}

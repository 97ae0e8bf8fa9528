/*
 * Delivers a profile view result to the owning MemberFragment together with the MemberInfo it was
 * requested for. When updateTokens is true, a successful reply first stores its token counts in
 * the fragment's global state. Unsuccessful replies go to onViewProfileError, and transport
 * failures go to onViewProfileFailure.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;

import org.apache.http.Header;

public final class ViewProfileCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;
	private MemberInfo memberInfo;
	private boolean updateTokens;
	
	// Constructor
	//
	public ViewProfileCallback(MemberFragment owner, Class respClass, MemberInfo memberInfo) {
		super(respClass);
		this.owner = owner;
		this.memberInfo = memberInfo;
	}

	@Override
	public void handleResponse(Response response) {
		ViewProfileResponse vpr = (ViewProfileResponse) response; // cast the response to the proper type
		// A null response falls into the error branch, which then receives a null vpr.
		if ((response != null) && response.isSuccess()) {
			if(updateTokens) {
				owner.globalState.saveTokenCounts(vpr.getFreeToken(), vpr.getReferalToken());
				}		
			owner.onViewProfileSuccess(memberInfo, vpr);
			
		} else 
			owner.onViewProfileError(memberInfo, vpr);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		owner.onViewProfileFailure(memberInfo, statusCode, headers, t, errMsg);
	}
}

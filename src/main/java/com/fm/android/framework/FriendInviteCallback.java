/*
 * Relays a friend invite's outcome to the owning MemberFragment, passing along the SendFIRequest
 * kept from construction so the fragment can tell which invite the result belongs to.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;

import org.apache.http.Header;

public final class FriendInviteCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;
    private SendFIRequest request;
	
	// Constructor
	//
	public FriendInviteCallback(MemberFragment owner, Class respClass, SendFIRequest req) {
		super(respClass);
		this.owner = owner;
		this.request = req;
	}

	@Override
	public void handleResponse(Response response) {
		// Every parsed response, successful or not, is passed on as a success, so the fragment
		// must check it itself.
		owner.onFriendInviteSuccess(request, (SendFIResponse) response);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		owner.onFriendInviteFailure(request, statusCode, headers, t, errMsg);
		
	}
}

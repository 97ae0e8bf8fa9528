package com.fm.android.framework;

import android.widget.Toast;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.NotifyResponse;
import com.fm.service.Response;

import org.apache.http.Header;

/**
 * Routes notification results to the owning fragment. A failed response shows a long toast
 * chosen by its return code; transport failures go to onNotifyFailure.
 */
public final class NotifyCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;

	// Constructor
	//
	public NotifyCallback(MemberFragment owner, Class respClass) {
		super(respClass);
		this.owner = owner;
	}

	@Override
	public void handleResponse(Response response) {
		// Only a successful response is cast to NotifyResponse.
		if (response.isSuccess()) {
			owner.onNotifySuccess((NotifyResponse) response);
		} else {
			Toast.makeText(owner.currentActivity(),
					getErrorStringRes(response.getRtnCode()), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		owner.onNotifyFailure(statusCode, headers, t, errMsg);

	}
}

/*
 * Delivers the result of a profile request back to the fragment activity that sent it, along with
 * the MemberInfo the request was made for. The result is dropped when that activity has already
 * been destroyed.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;

import org.apache.http.Header;

public final  class FragmentViewProfileResponseHandler extends ErrorAwareResponseHandler {
    final OrmLiteFragmentActivity activity;
    private MemberInfo memberInfo;

    public FragmentViewProfileResponseHandler(OrmLiteFragmentActivity activity, Class responseClass, MemberInfo memberInfo) {
        super(responseClass);
        this.activity = activity;
        this.memberInfo = memberInfo;
    }

    @Override
    public void handleResponse(final Response r) {
		// The cast expects this handler to have been built with ViewProfileResponse, as
		// requestViewProfile does.
		if (!activity.destroyed) {
			activity.onViewProfileSuccess(this.memberInfo, (ViewProfileResponse)r);
		}
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		if (!activity.destroyed) {
			activity.onViewProfileFailure(this.memberInfo, statusCode, headers, error, content);
		}
    }
}

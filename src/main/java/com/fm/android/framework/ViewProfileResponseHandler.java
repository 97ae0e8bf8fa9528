/*
 * Sorts the reply to a profile request for an OrmLiteActivity into three outcomes, each passed the
 * MemberInfo given at construction. A successful response goes to onViewProfileSuccess, a null or
 * unsuccessful one to onViewProfileError, and a transport failure to onViewProfileFailure.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.MemberInfo;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;

import org.apache.http.Header;

public final class ViewProfileResponseHandler extends ErrorAwareResponseHandler {
    final OrmLiteActivity activity;
    private MemberInfo memberInfo;
    private boolean saveTokens;

    public ViewProfileResponseHandler(OrmLiteActivity activity, Class responseClass, MemberInfo memberInfo) {
        super(responseClass);
        this.activity = activity;
        this.memberInfo = memberInfo;
    }

    @Override
    public void handleResponse(final Response r) {
        // Casting null is allowed, so a null reply reaches onViewProfileError as null.
        ViewProfileResponse profileResponse = (ViewProfileResponse)r;
    	if (r != null && r.isSuccess()) {
            // With saveTokens set, the token counts are stored before the success hook runs, so
            // the hook sees the updated globalState.
            if (saveTokens) {
           	 activity.globalState.saveTokenCounts(profileResponse.getFreeToken(), profileResponse.getReferalToken());
            }
            activity.onViewProfileSuccess(this.memberInfo, profileResponse);
        }
        else {
        	activity.onViewProfileError(this.memberInfo, profileResponse);
        }
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
    	activity.onViewProfileFailure(this.memberInfo, statusCode, headers, error, content);
    }
}

/*
 * Hands a system-info reply or transport failure to the fragment activity's hooks, skipping both
 * once the activity has been destroyed.
 */
package com.fm.android.framework;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;
import com.fm.service.SystemResponse;

import org.apache.http.Header;

public final  class SystemInfoResponseHandler  extends ErrorAwareResponseHandler {
	final OrmLiteFragmentActivity activity;
	
	public SystemInfoResponseHandler(OrmLiteFragmentActivity activity,
			Class responseClass) {
		super(responseClass);
		this.activity = activity;
	}

	@Override
	public void handleResponse(final Response r) {
		if (!activity.destroyed) {
			// requestSystemInfo builds this handler with SystemResponse, which the cast relies on.
			activity.onSystemInfoSuccess((SystemResponse)r);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		if (!activity.destroyed) {
			activity.onSystemInfoFailure(statusCode, headers, error, content);
		}
    }
}

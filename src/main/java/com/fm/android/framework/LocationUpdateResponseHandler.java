/*
 * Processes the reply to a location upload: a successful response records the update time in the
 * application-wide GlobalState, and anything else is only logged.
 */
package com.fm.android.framework;

import android.util.Log;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;

import org.apache.http.Header;

public final  class LocationUpdateResponseHandler extends ErrorAwareResponseHandler {
	final OrmLiteFragmentActivity activity;
	
	public LocationUpdateResponseHandler(OrmLiteFragmentActivity activity,
			Class responseClass) {
		super(responseClass);
		this.activity = activity;
	}

	@Override
	public void handleResponse(final Response r) {
		//if ok, set the last time.
		if (r != null && r.isSuccess()) {
			// No destroyed check is made, since globalState is the application object cast in
			// onCreate; a null or unsuccessful reply skips this.
			activity.globalState.updateLastLocTime();
			Log.d(OrmLiteFragmentActivity.LOG_TAG, String.format("Location Update Success"));
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		Log.d(OrmLiteFragmentActivity.LOG_TAG, String.format("Location Update Failed"));
    }
}

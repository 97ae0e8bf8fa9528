/*
 * Handles the reply to a GCM registration update by logging success or failure; neither outcome
 * calls back into the activity or changes any state.
 */
package com.fm.android.framework;

import android.util.Log;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.Response;

import org.apache.http.Header;

public final class GcmUpdateResponseHandler extends ErrorAwareResponseHandler {
	final OrmLiteFragmentActivity activity;
	
	public GcmUpdateResponseHandler(OrmLiteFragmentActivity activity,
			Class responseClass) {
		super(responseClass);
		this.activity = activity;
	}

	@Override
	public void handleResponse(final Response r) {
    	// Logs success for any parsed response, without checking isSuccess.
    	Log.d(OrmLiteFragmentActivity.LOG_TAG, String.format("GCM Update Success"));
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		Log.d(OrmLiteFragmentActivity.LOG_TAG, String.format("GCM Update Failed"));
    }
}

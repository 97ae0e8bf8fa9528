/*
 * Forwards the server's answer to a notify request back to the SyncService that created it:
 * successful responses go to onNotifyResponse, and HTTP failures go to onNotifyFailure.
 */
package com.fm.android.service;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.NotifyResponse;
import com.fm.service.Response;

import org.apache.http.Header;

public final class NotifyCallback extends ErrorAwareResponseHandler {
	final SyncService service;

	public NotifyCallback(SyncService service, Class responseClass) {
		super(responseClass);
		this.service = service;
	}

	@Override
	public void handleResponse(Response response) {
		// An unsuccessful response is dropped without calling the service; the cast relies on
		// responseClass being NotifyResponse, as sendNotifyRequest passes.
		if (response.isSuccess()) {
			service.onNotifyResponse((NotifyResponse) response);
		}
	}

	@Override
	public void onFailure(final int statusCode, Header[] headers,
			Throwable error, String content) {
		service.onNotifyFailure(statusCode, headers, error, content);
	}
}

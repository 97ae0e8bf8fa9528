package com.fm.android.framework;

import android.widget.Toast;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.BlogPostAPIResponse;
import com.fm.service.Response;

import org.apache.http.Header;

/**
 * Routes blog post results to the owning fragment. A failed response shows a long toast
 * chosen by its return code; transport failures go to onBlogPostFailure.
 */
public final class BlogPostCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;

	// Constructor
	//
	public BlogPostCallback(MemberFragment owner, Class respClass) {
		super(respClass);
		this.owner = owner;
	}

	@Override
	public void handleResponse(Response response) {
		// Only a successful response is cast to BlogPostAPIResponse.
		if (response.isSuccess()) {
			owner.onBlogPostSuccess((BlogPostAPIResponse) response);
		} else {
			Toast.makeText(owner.currentActivity(),
					getErrorStringRes(response.getRtnCode()), Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		owner.onBlogPostFailure(statusCode, headers, t, errMsg);

	}
}

/*
 * Message posted on the EventBus between the blog post fragments. It carries either an action (new
 * post or filter change) or an API response, plus an optional list filter.
 */
package com.fm.android.member;

import com.fm.service.BlogPostAPIRequest;
import com.fm.service.BlogPostAPIResponse;

public class BlogPostEvent {

	private BlogPostEventType action;
	private BlogPostAPIResponse response;
	private BlogPostAPIRequest.Filter filter;

	public BlogPostEvent(BlogPostEventType action) {
		this.action = action;
	}

	/**
	 * This constructor leaves action null; the caller sets it afterward, as BlogPostListFragment
	 * does with NEW_POST.
	 */
	public BlogPostEvent(BlogPostAPIResponse response) {
		this.response = response;
	}

	public BlogPostEventType getAction() {

		return this.action;
	}

	public void setAction(BlogPostEventType action) {
		this.action = action;
	}

	public BlogPostAPIRequest.Filter getFilter() {
		return filter;
	}

	public void setFilter(BlogPostAPIRequest.Filter filter) {
		this.filter = filter;
	}
}

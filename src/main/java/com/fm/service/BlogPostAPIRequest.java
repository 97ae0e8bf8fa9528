/*
 * Carries the parameters of one blog call. The action picks the operation, and the filter, post
 * id, page number and content go with it.
 */
package com.fm.service;

import java.io.Serializable;

/**
 * One request type for every blog action; action tells the service which one to run.
 */
public class BlogPostAPIRequest extends Request implements Serializable {
	/**
	 * Fixed, so serialized forms stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public enum Action {
		LIST, LIST_REPLIES, LIST_LIKES, ADD, REPLY, LIKE
	}

	public enum Filter {
		ALL, OWN
	}

	/**
	 * Unset fields keep the Java defaults: null for action, filter and content, and 0 for postId
	 * and pageNum.
	 */
	private Action action;
	private Filter filter;
	private long postId;
	private int pageNum;
	private String content;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

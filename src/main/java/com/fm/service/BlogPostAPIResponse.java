/*
 * Carries the result of a blog post action: posts, replies, the members who liked them, any error
 * messages, and which BlogPostAPIRequest action was handled. The status code is passed to the
 * Response constructor.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlogPostAPIResponse extends Response implements Serializable {
	private static final long serialVersionUID = 16572053474558300L;
	/**
	 * The three lists start empty, so their getters return non-null lists unless a setter stores
	 * null. The errors list starts as null.
	 */
	private List<BlogPostInfo> posts = new ArrayList<BlogPostInfo>();
	private List<BlogPostInfo> replies = new ArrayList<BlogPostInfo>();
	private List<MemberInfo> likes = new ArrayList<MemberInfo>();
	private List<String> errors;
	private BlogPostAPIRequest.Action action;
	/**
	 * These counts are stored on their own and are not taken from the list sizes, so they can
	 * differ from replies.size() and likes.size().
	 */
	private int repliesCount, likesCount;

	public BlogPostAPIResponse(int statusCode) {
		super(statusCode);
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public List<BlogPostInfo> getPosts() {
		return posts;
	}

	public void setPosts(List<BlogPostInfo> posts) {
		this.posts = posts;
	}

	public List<BlogPostInfo> getReplies() {
		return replies;
	}

	public void setReplies(List<BlogPostInfo> replies) {
		this.replies = replies;
	}

	public BlogPostAPIRequest.Action getAction() {
		return action;
	}

	public void setAction(BlogPostAPIRequest.Action action) {
		this.action = action;
	}

	public List<MemberInfo> getLikes() {
		return likes;
	}

	public void setLikes(List<MemberInfo> likes) {
		this.likes = likes;
	}

	public int getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(int repliesCount) {
		this.repliesCount = repliesCount;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

}

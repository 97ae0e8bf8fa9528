package com.fm.service;

import java.io.Serializable;

/**
 * Payload wrapping the blog post that a like notification refers to.
 */
public class NotifyInfo$LikeInfo implements Serializable{
	private static final long serialVersionUID = -4287026017919376354L;
	private BlogPostInfo blogPostInfo;

	public BlogPostInfo getBlogPostInfo() {
		return blogPostInfo;
	}
	public void setBlogPostInfo(BlogPostInfo blogPostInfo) {
		this.blogPostInfo = blogPostInfo;
	}
	
}

package com.fm.service;

import java.io.Serializable;

/**
 * Payload wrapping the blog post that a post-reply notification refers to.
 */
public class NotifyInfo$PostReplyInfo implements Serializable{
	private static final long serialVersionUID = 5639587041363569866L;
	private BlogPostInfo blogPostInfo;

	public BlogPostInfo getBlogPostInfo() {
		return blogPostInfo;
	}
	public void setBlogPostInfo(BlogPostInfo blogPostInfo) {
		this.blogPostInfo = blogPostInfo;
	}
	
}

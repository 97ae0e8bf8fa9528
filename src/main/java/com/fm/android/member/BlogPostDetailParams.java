/*
 * Serializable argument holding the blog post to show and a screen-tracking path.
 */
package com.fm.android.member;

import com.fm.service.BlogPostInfo;

import java.io.Serializable;

public class BlogPostDetailParams implements Serializable {
	public String path;
	public BlogPostInfo post;
}

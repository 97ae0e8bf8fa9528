/*
 * Serializable arguments holding the blog post that the likes page lists.
 */
package com.fm.android.member;

import com.fm.service.BlogPostInfo;

import java.io.Serializable;

public class ReplyArgs implements Serializable {

	public BlogPostInfo post;
}

/*
 * Serializable arguments for the post detail screen: the post, the tab to open first, and the
 * service path.
 */
package com.fm.android.member;

import com.fm.service.BlogPostInfo;

import java.io.Serializable;

public class BlogPostDetailArgs implements Serializable {

	public DetailTab tab = DetailTab.SHOW_REPLY;
	public BlogPostInfo post;
	public String servicePath;

}

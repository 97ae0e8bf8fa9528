/*
 * Plain serializable record of a post or reply, with a getter and setter for each field and no
 * checks, so the two counts and the liked flag are exactly what was set. parentId is a primitive
 * long, so a post whose parent was never set reads 0, as do id and the counts. memberInfo,
 * postTime and content may be null.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Date;

/**
 * A blog post or a reply to one; a reply's parentId is the id of its post.
 */
public class BlogPostInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private long parentId;
	private MemberInfo memberInfo;
	private Date postTime;
	private String content;
	private long repliesCount;
	private long likeCount;
	private boolean liked;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(MemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

	public Date getPostTime() {
		return postTime;
	}

	public void setPostTime(Date postTime) {
		this.postTime = postTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getRepliesCount() {
		return repliesCount;
	}

	public void setRepliesCount(long repliesCount) {
		this.repliesCount = repliesCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
}

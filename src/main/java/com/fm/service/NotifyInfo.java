/*
 * Describes one notification for a member: its id, the member, timestamps, a status string and a
 * Type. The nested LikeInfo and PostReplyInfo classes each wrap a BlogPostInfo. The Type enum
 * names the matching kinds, and the outer object has one field for each payload. All fields are
 * set independently through setters.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Date;

public class NotifyInfo implements Serializable {

	private static final long serialVersionUID = 4230747926469700018L;

	/**
	 * Names the notification kinds; each has a matching payload class and field below.
	 */
	public enum Type {
		LIKE, POST_REPLY
	}

	/**
	 * Payload for a LIKE notification, wrapping the related blog post.
	 */
	public static class LikeInfo implements Serializable{
		private static final long serialVersionUID = -4287026017919376354L;
		private BlogPostInfo blogPostInfo;

		public BlogPostInfo getBlogPostInfo() {
			return blogPostInfo;
		}
		public void setBlogPostInfo(BlogPostInfo blogPostInfo) {
			this.blogPostInfo = blogPostInfo;
		}

	}

	/**
	 * Payload for a POST_REPLY notification; same shape as LikeInfo but a separate class.
	 */
	public static class PostReplyInfo implements Serializable{
		private static final long serialVersionUID = 5639587041363569866L;
		private BlogPostInfo blogPostInfo;

		public BlogPostInfo getBlogPostInfo() {
			return blogPostInfo;
		}
		public void setBlogPostInfo(BlogPostInfo blogPostInfo) {
			this.blogPostInfo = blogPostInfo;
		}

	}

	private int id;
	private MemberInfo member;
	private Date timestamp;
	/**
	 * Kept apart from timestamp; both are plain Date values set by their own setters.
	 */
	private Date syncTime;
	private String status;
	
	/**
	 * The type and the two payload fields are set separately, so nothing here makes the set
	 * payload match the type.
	 */
	private Type type;
	private LikeInfo likeInfo;
	private PostReplyInfo postReplyInfo;
	
	public int getId() {
		return id;
	}
	public MemberInfo getMember() {
		return member;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public String getStatus() {
		return status;
	}
	public Date getSyncTime() {
		return syncTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMember(MemberInfo member) {
		this.member = member;
	}
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	public LikeInfo getLikeInfo() {
		return likeInfo;
	}
	public void setLikeInfo(LikeInfo likeInfo) {
		this.likeInfo = likeInfo;
	}
	public PostReplyInfo getPostReplyInfo() {
		return postReplyInfo;
	}
	public void setPostReplyInfo(PostReplyInfo postReplyInfo) {
		this.postReplyInfo = postReplyInfo;
	}

}

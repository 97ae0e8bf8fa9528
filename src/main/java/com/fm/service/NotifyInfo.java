package com.fm.service;

import java.io.Serializable;
import java.util.Date;

/**
 * One notification about a member. type sits beside one payload field per notification kind.
 * Nothing here ties the filled payload to type. An unset id reads 0, and the other fields read
 * null.
 */
public class NotifyInfo implements Serializable {

	private static final long serialVersionUID = 4230747926469700018L;

	private int id;
	private MemberInfo member;
	private Date timestamp;
	private Date syncTime;
	private String status;
	
	private NotifyInfo$Type type;
	private NotifyInfo$LikeInfo likeInfo;
	private NotifyInfo$PostReplyInfo postReplyInfo;
	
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
	public NotifyInfo$Type getType() {
		return type;
	}
	public void setType(NotifyInfo$Type type) {
		this.type = type;
	}
	public NotifyInfo$LikeInfo getLikeInfo() {
		return likeInfo;
	}
	public void setLikeInfo(NotifyInfo$LikeInfo likeInfo) {
		this.likeInfo = likeInfo;
	}
	public NotifyInfo$PostReplyInfo getPostReplyInfo() {
		return postReplyInfo;
	}
	public void setPostReplyInfo(NotifyInfo$PostReplyInfo postReplyInfo) {
		this.postReplyInfo = postReplyInfo;
	}

}

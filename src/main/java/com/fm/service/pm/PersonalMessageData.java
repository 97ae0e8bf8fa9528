/*
 * Plain serializable holder of one message's fields, read and written through getters and setters
 * with no checks. UnsyncedMsgResponse carries lists of it, SendMsgResponse carries one, and
 * FriendInvitationData extends it with invitation fields. The ids are boxed Long or Integer, so
 * any of them may be null, while version is an int that reads 0 when unset.
 */
package com.fm.service.pm;

import java.io.Serializable;
import java.util.Date;

/**
 * One personal message as the service sends it. userId is the member who syncs, memberId the
 * other party, whose nickname comes along.
 */
public class PersonalMessageData implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String status;
	private String content;
	private Date sentTime;
	/**
	 * Has a getter but no setter here, like status.
	 */
	private int version;
	private Date readTime;
	private Date syncTime;
	private Integer userId;
	private Integer senderId;
	private Integer recipientId;
	private Integer memberId;
	private String memberNickName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getSentTime() {
		return sentTime;
	}

	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}

	public int getVersion() {
		return version;
	}

	public Date getReadTime() {
		return readTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public Date getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(Date syncTime) {
		this.syncTime = syncTime;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getSenderId() {
		return senderId;
	}

	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}

	public Integer getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(Integer recipientId) {
		this.recipientId = recipientId;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getMemberNickName() {
		return memberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}
}

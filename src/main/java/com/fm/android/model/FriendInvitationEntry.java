/*
 * ORMLite row for a friend invitation, built from a FriendInvitationData by copying its fields.
 * Each of the four member roles starts as a stub MemberInfoEntry that holds only an id, and
 * foreignAutoRefresh loads the full member whenever the row is queried. The accept state lives in
 * the acceptence string; isAccepted, isRejected and isPending compare it with CodeConstants
 * values. Sender checks compare the user id with the sender id.
 */
package com.fm.android.model;

import com.fm.android.CodeConstants;
import com.fm.service.pm.FriendInvitationData;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class FriendInvitationEntry {

	/**
	 * The id is supplied, not generated, so it comes straight from the invitation data and must be
	 * set before the row is created.
	 */
	@DatabaseField(id = true, index = true)
	protected Long id;
	@DatabaseField
	protected String status;
	@DatabaseField
	protected String content;
	@DatabaseField
	protected Date sentTime;
	@DatabaseField
	private int version;
	@DatabaseField
	private Date readTime;
	@DatabaseField
	private Date syncTime;

	@DatabaseField
	private Integer type;

	@DatabaseField
	private String acceptence;

	/**
	 * All four member references are non-null columns, so every one of them must be set before
	 * insert; the data constructor always sets them.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)
	private MemberInfoEntry user;

	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)

	private MemberInfoEntry sender;
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)

	private MemberInfoEntry recipient;
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true)

	private MemberInfoEntry member;

	/**
	 * Has no DatabaseField annotation, so it is not stored; callers set it after loading.
	 */
	private String memberNickName;

	@Override
	public String toString() {
		return "PersonalMessageEntry [id=" + id + ", status=" + status
				+ ", content=" + content + ", sentTime=" + sentTime
				+ ", version=" + version + ", readTime=" + readTime
				+ ", syncTime=" + syncTime + ", user=" + user + ", sender="
				+ sender + ", recipient=" + recipient + ", member=" + member
				+ "]";
	}

	/**
	 * No-argument constructor that ORMLite uses to build objects when it reads rows.
	 */
	public FriendInvitationEntry() {
	}

	public FriendInvitationEntry(FriendInvitationData pm) {
		this.id = pm.getId();
		this.status = pm.getStatus();
		this.content = pm.getContent();
		this.sentTime = pm.getSentTime();
		this.version = pm.getVersion();
		this.readTime = pm.getReadTime();
		this.syncTime = pm.getSyncTime();
		this.type = pm.getType();
		this.acceptence = pm.getAcceptence();

		// The stubs carry only ids, with an empty nickname and gender -1; persisting the
		// invitation stores just these ids as foreign keys.
		this.user = new MemberInfoEntry(pm.getUserId(), "", -1);
		this.sender = new MemberInfoEntry(pm.getSenderId(), "", -1);
		this.recipient = new MemberInfoEntry(pm.getRecipientId(), "", -1);
		this.member = new MemberInfoEntry(pm.getMemberId(), "", -1);
	}

	public Long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public Date getSentTime() {
		return sentTime;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public MemberInfoEntry getUser() {
		return user;
	}

	public MemberInfoEntry getSender() {
		return sender;
	}

	public MemberInfoEntry getMember() {
		return member;
	}

	public String getAcceptence() {
		return acceptence;
	}

	public void setAcceptence(String acceptence) {
		this.acceptence = acceptence;
	}

	/**
	 * Compares the Integer ids with equals rather than by reference; user, sender and the user's
	 * id must be non-null or a NullPointerException is thrown.
	 */
	public boolean isSentByUser() {
		return user.getId().equals(sender.getId());
	}

	public boolean isSentByOther() {
		return !user.getId().equals(sender.getId());
	}

	/**
	 * StringUtils.equals is null-safe, so a null acceptence makes all three state checks return
	 * false.
	 */
	public boolean isAccepted() {
		return StringUtils.equals(acceptence,
				CodeConstants.ACCEPTED);
	}

	public boolean isRejected() {
		return StringUtils.equals(acceptence,
				CodeConstants.DECLINED);
	}

	public boolean isPending() {
		return StringUtils.equals(acceptence,
				CodeConstants.PENDING);
	}

	public Integer getType() {
		return type;
	}

	public String getMemberNickName() {
		return memberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}

}

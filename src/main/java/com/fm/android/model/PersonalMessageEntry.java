/*
 * ORMLite row for a personal message, copied field by field from a PersonalMessageData. Each of
 * its four member references starts as an id-only MemberInfoEntry stub, and foreignAutoRefresh
 * loads the full member on query. setReadTime allows the read time to be updated after the message
 * is created. The member nickname is a transient extra that callers set after loading.
 */
package com.fm.android.model;

import com.fm.service.pm.PersonalMessageData;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class PersonalMessageEntry {

	/**
	 * The id comes from the message data rather than being generated, so it must be present before
	 * insert.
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
	/**
	 * Each of the four member references is a non-null foreign key; saving the row stores only
	 * their ids.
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
	 * Not annotated, so it is never persisted and is null after a query until a caller sets it.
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
	 * No-argument constructor that ORMLite needs in order to build objects from rows.
	 */
	public PersonalMessageEntry() {
	}

	public PersonalMessageEntry(PersonalMessageData pm) {
		this.id = pm.getId();
		this.status = pm.getStatus();
		this.content = pm.getContent();
		this.sentTime = pm.getSentTime();
		this.version = pm.getVersion();
		this.readTime = pm.getReadTime();
		this.syncTime = pm.getSyncTime();
		// Stubs hold only ids, with an empty nickname and gender -1; if they were saved as member
		// rows, those placeholder values would be written too.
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

	public Date getReadTime() {
		return readTime;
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

	public String getMemberNickName() {
		return memberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}

}

/*
 * ORMLite and Serializable record of a member, keyed by a supplied Integer id. It holds profile
 * flags, photo URLs, several dated events and the thumbnail bytes. Message and invitation rows
 * create id-only stubs of it as foreign keys and rely on auto-refresh to load the full record.
 * isPhotoTbMissing reports whether the thumbnail bytes still need to be fetched.
 */
package com.fm.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class MemberInfoEntry implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -3742412231579905588L;

	/**
	 * The primary key is assigned by the caller, not generated, so the same member id always maps
	 * to a single row.
	 */
	@DatabaseField(id = true, index = true)
	protected Integer id;
	
	@DatabaseField
	protected String nickname;
	@DatabaseField
	protected boolean isFriend;
	@DatabaseField
	protected int gender;
	@DatabaseField
	protected int age;

	@DatabaseField
	protected boolean isContact;
	@DatabaseField
	protected boolean isBlocked;
	@DatabaseField
	private String photoUrl;
	@DatabaseField
	private String photoTbUrl;

	@DatabaseField
	protected boolean isFavorite;
	@DatabaseField
	protected Date lastConvDate;
	@DatabaseField
	protected Date contactAddedDate;
	@DatabaseField
	private Date friendInviteSentDate;
	@DatabaseField
	private boolean isNew;
	@DatabaseField
	private Date lastBrowsedDate;
	@DatabaseField
	private Date lastBrowsedMeDate;

	@DatabaseField
	private Date lastUpdateDate;

	/**
	 * The thumbnail is declared as BYTE_ARRAY so ORMLite stores the raw bytes in a single column.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] photoTb;

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public Date getLastConvDate() {
		return lastConvDate;
	}

	public void setLastConvDate(Date lastConvDate) {
		this.lastConvDate = lastConvDate;
	}

	/**
	 * No-argument constructor that ORMLite needs to build objects from rows.
	 */
	public MemberInfoEntry() {

	}

	/**
	 * Message and invitation entries call this with an empty nickname and gender -1 to make
	 * foreign-key stubs.
	 */
	public MemberInfoEntry(Integer id, String nickname, int gender) {
		super();
		this.id = id;

		this.nickname = nickname;
		this.gender = gender;
	}

	public MemberInfoEntry(Integer id) {
		super();
		this.id = id;

	}

	public Integer getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhotoTbUrl() {
		return photoTbUrl;
	}

	public void setContact(boolean isContact) {
		this.isContact = isContact;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhotoTbUrl(String photoTbUrl) {
		this.photoTbUrl = photoTbUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public String toString() {
		// Prints only the thumbnail's length, or null, so that image bytes are never dumped into
		// logs.
		return "MemberInfoEntry [id=" + id + ", nickname=" + nickname
				+ ", gender=" + gender + ", isContact=" + isContact
				+ ", photoUrl=" + photoUrl + ", photoTbUrl=" + photoTbUrl
				+ ", isFavorite=" + isFavorite + ", contactAddedDate="
				+ contactAddedDate + ", photoTb="
				+ (photoTb == null ? "null" : "" + photoTb.length) + "]";
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public byte[] getPhotoTb() {
		return photoTb;
	}
	
	public boolean isPhotoTbMissing()
	{
		// Checks for null only; an empty array counts as present.
		return photoTb==null;
	}

	public void setPhotoTb(byte[] photoTb) {
		this.photoTb = photoTb;
	}

	public void setLastBrowsedDate(Date lastBrowsedDate) {
		this.lastBrowsedDate = lastBrowsedDate;

	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

}

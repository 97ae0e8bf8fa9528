/*
 * Gathers what a profile edit can send in one serializable Request. This covers the basic info,
 * work, family, contact, interest and friend-request parts, plus privacy and permission flags.
 * Each part stays null until set, so handlers must tell an absent part from an empty one.
 */
package com.fm.service;

import java.io.Serializable;

public class EditProfileRequest extends Request implements Serializable {
	private static final long serialVersionUID = -296316997127563551L;
	private MemberBasicInfo basicInfo;
	private MemberWork work;
	private MemberFamily family;
	private MemberContact contact;
	private MemberInterest interest;
	private MemberFriendReq friendReq;
	/**
	 * All six flags are primitive booleans that start as false. A request that does not set one
	 * cannot be told apart from one that sets it to false.
	 */
	private boolean convNeedPermission = false;
	private boolean profileNeedPermission = false;
	private boolean albumNeedPermission = false;
	private boolean showContactToPublic = false;
	private boolean allowNoPhotoFI = false;
	private boolean allowFreeFI = false;
	

	public MemberBasicInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(MemberBasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}

	public MemberWork getWork() {
		return work;
	}

	public void setWork(MemberWork work) {
		this.work = work;
	}

	public MemberFamily getFamily() {
		return family;
	}

	public void setFamily(MemberFamily family) {
		this.family = family;
	}

	public MemberContact getContact() {
		return contact;
	}

	public void setContact(MemberContact contact) {
		this.contact = contact;
	}

	public MemberInterest getInterest() {
		return interest;
	}

	public void setInterest(MemberInterest interest) {
		this.interest = interest;
	}

	public MemberFriendReq getFriendReq() {
		return friendReq;
	}

	public void setFriendReq(MemberFriendReq friendReq) {
		this.friendReq = friendReq;
	}

	/**
	 * The first two flags use get-style accessors and the others use is-style ones, which matters
	 * to any code that looks up properties by method name.
	 */
	public boolean getConvNeedPermission() {
		return convNeedPermission;
	}

	public void setConvNeedPermission(boolean convNeedPermission) {
		this.convNeedPermission = convNeedPermission;
	}

	public boolean getProfileNeedPermission() {
		return profileNeedPermission;
	}

	public void setProfileNeedPermission(boolean profileNeedPermission) {
		this.profileNeedPermission = profileNeedPermission;
	}

	public boolean isShowContactToPublic() {
		return showContactToPublic;
	}

	public void setShowContactToPublic(boolean showContactToPublic) {
		this.showContactToPublic = showContactToPublic;
	}

	public boolean isAlbumNeedPermission() {
		return albumNeedPermission;
	}

	public void setAlbumNeedPermission(boolean albumNeedPermission) {
		this.albumNeedPermission = albumNeedPermission;
	}

	public boolean isAllowNoPhotoFI() {
		return allowNoPhotoFI;
	}

	public void setAllowNoPhotoFI(boolean allowNoPhotoFI) {
		this.allowNoPhotoFI = allowNoPhotoFI;
	}

	public boolean isAllowFreeFI() {
		return allowFreeFI;
	}

	public void setAllowFreeFI(boolean allowFreeFI) {
		this.allowFreeFI = allowFreeFI;
	}

}

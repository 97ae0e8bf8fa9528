/*
 * Gathers everything shown about one member: id, photos and their URLs, and the section objects
 * for basic info, work, family, contact, interest and friend requirements. It also holds
 * completion and approval flags, permission values, invitation and friendship flags, albums,
 * matching scores, location and membership. Each instance field is set and read through its own
 * accessor. No method computes one field from another, so callers must keep related flags and
 * statuses in step. Three nested enums give the view type, the permission values and the approval
 * states.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class MemberInfo implements Serializable {
	/**
	 * Fixed so that serialized MemberInfo objects stay readable after a recompile. Default
	 * serialization writes every non-transient field, so each object stored in these fields must
	 * itself be Serializable, or writing throws NotSerializableException.
	 */
	private static final long serialVersionUID = -4659449801948569402L;
	private Integer id;
	
	private String photoUrl;
	private String photoTbUrl;
	/**
	 * photo and photoTb are stored and returned as the same array references, so a caller that
	 * changes a returned array changes the bytes held here.
	 */
	private byte[] photo;
	private byte[] photoTb;
	private MemberBasicInfo basicInfo;
	/**
	 * Each isXComplete flag is separate from the complete field inside the matching section
	 * object, such as MemberContact's; setting one never updates the other.
	 */
	private boolean isBasicInfoComplete;
	private boolean isNew;
	
	private MemberWork work;
	private boolean isWorkComplete;
	private MemberFamily family;
	private boolean isFamilyComplete;
	private MemberContact contact;
	private boolean isContactComplete;
	private MemberInterest interest;
	private boolean isInterestComplete;
	private MemberFriendReq friendReq;
	private boolean isFriendReqComplete;
	
	private boolean isComplete;
	/**
	 * isPhotoApproved, isPhotoRejected and photoApprovalStatus are each set on their own, and so
	 * are the three profile fields, so they can disagree unless the caller sets them together.
	 */
	private boolean isPhotoApproved;
	private boolean isProfileApproved;
	private ApprovalStatus photoApprovalStatus;
	private ApprovalStatus profileApprovalStatus;
	private List<PhotoAlbumInfo> verifyPhotos;
	private String verifyPhotoStatus;
	
	private boolean convNeedPermission = false;
	private boolean profileNeedPermission = false;
	private boolean albumNeedPermission = false;
	private boolean isProfileRejected;
	private boolean isPhotoRejected;
	
	private boolean isBlocked;
	
	/**
	 * isAllowNoPhotoFI and isAllowFreeFI start true; every other boolean in the class starts
	 * false.
	 */
	private boolean isShowContactToPublic = false;
	private boolean isAllowNoPhotoFI = true;
	private boolean isAllowFreeFI = true;
	
	private boolean isFIContactSent;
	private boolean isFreeInvitationSent;
	private boolean isInvitationSent;
	private boolean isFriend;
	
	private String device;
	
	private MembershipInfo membershipInfo;
	
	private List<PhotoAlbumInfo> albums;
	private MatchingScoreInfo ms;
	private MatchingScoreInfo memberMs;
	/**
	 * Boxed and null until setTotalMs runs, so unboxing getTotalMs() on a new object throws
	 * NullPointerException.
	 */
	private Float totalMs;
	
	private LocationInfo locationInfo;

	private int googlePlayRating = 0;
	private int promoteCode = 0;

	// 0 = public, 1 = detail, 2 = own
	public enum Type {
		/**
		 * The numbers in the comment above are the ordinal() values, so inserting or reordering
		 * constants changes them for any code that stores or compares ordinals.
		 */
		isPublic, isDetail, isOwn
	}
	
	/**
	 * granted is held on each shared constant: PUBLIC and ACQUIRED start true, and REQUIRED starts
	 * false. setGranted changes that value for every reference to the constant in the JVM. Enum
	 * serialization writes only the constant's name, so a changed value is not carried to another
	 * process.
	 */
	public enum Permission {
		PUBLIC(true),
		REQUIRED(false),
		ACQUIRED(true);

		private boolean granted;
		Permission(boolean granted) {
			// Goes through the setter; this constructor runs once per constant, when the enum
			// class initializes.
			this.setGranted(granted);
		}
		public boolean isGranted() {
			return granted;
		}
		public void setGranted(boolean granted) {
			this.granted = granted;
		}
	}
	
	/**
	 * These five states are used by photoApprovalStatus and profileApprovalStatus;
	 * verifyPhotoStatus is a plain String and is not tied to them.
	 */
	public enum ApprovalStatus {
		PENDING,
		APPROVED,
		REJECTED, 
		UNKNOWN,
		VALID; 
	}
	
	/**
	 * Null until setType runs; nothing here derives it from the permission fields.
	 */
	private Type type;
	
	/**
	 * No check ties albumPhotoCount to albumQuota or keeps either value non-negative.
	 */
	private int albumQuota;
	private int albumPhotoCount;
	private int secToNextToken;
	
	/**
	 * All four Permission fields start null, so a caller must check for null before calling
	 * isGranted().
	 */
	private Permission pmPermission;
	private Permission contactPermission;
	private Permission profilePermission;
	private Permission albumPermission;
	
	public MemberBasicInfo getBasicInfo() {
		return basicInfo;
	}

	public Integer getId() {
		return id;
	}

	public void setBasicInfo(MemberBasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Shows only id and basicInfo, for example "MemberInfo [id=7, basicInfo=null]" when no basic
	 * info is set, because append(Object) writes "null" for a null reference. Photo bytes and all
	 * other fields are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MemberInfo [id=");
		builder.append(id);
		builder.append(", basicInfo=");
		builder.append(basicInfo);
		builder.append("]");
		return builder.toString();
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

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * The accessors drop the is prefix: the field isFriend is read by isFriend() and written by
	 * setFriend(), and the other is-named booleans follow the same pattern.
	 */
	public boolean isFriend() {
		return isFriend;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public boolean isPhotoApproved() {
		return isPhotoApproved;
	}

	public void setPhotoApproved(boolean isPhotoApproved) {
		this.isPhotoApproved = isPhotoApproved;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public boolean isInvitationSent() {
		return isInvitationSent;
	}

	public void setInvitationSent(boolean isInvitationSent) {
		this.isInvitationSent = isInvitationSent;
	}

	public MemberFriendReq getFriendReq() {
		return friendReq;
	}

	public void setFriendReq(MemberFriendReq friendReq) {
		this.friendReq = friendReq;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoTbUrl() {
		return photoTbUrl;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public byte[] getPhotoTb() {
		return photoTb;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setPhotoTbUrl(String photoTbUrl) {
		this.photoTbUrl = photoTbUrl;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setPhotoTb(byte[] photoTb) {
		this.photoTb = photoTb;
	}

	public boolean isBasicInfoComplete() {
		return isBasicInfoComplete;
	}

	public void setBasicInfoComplete(boolean isBasicInfoComplete) {
		this.isBasicInfoComplete = isBasicInfoComplete;
	}

	public boolean isWorkComplete() {
		return isWorkComplete;
	}

	public void setWorkComplete(boolean isWorkComplete) {
		this.isWorkComplete = isWorkComplete;
	}

	public boolean isFamilyComplete() {
		return isFamilyComplete;
	}

	public boolean isContactComplete() {
		return isContactComplete;
	}

	public boolean isInterestComplete() {
		return isInterestComplete;
	}

	public boolean isFriendReqComplete() {
		return isFriendReqComplete;
	}

	public void setFamilyComplete(boolean isFamilyComplete) {
		this.isFamilyComplete = isFamilyComplete;
	}

	public void setContactComplete(boolean isContactComplete) {
		this.isContactComplete = isContactComplete;
	}

	public void setInterestComplete(boolean isInterestComplete) {
		this.isInterestComplete = isInterestComplete;
	}

	public void setFriendReqComplete(boolean isFriendReqComplete) {
		this.isFriendReqComplete = isFriendReqComplete;
	}

	public boolean isAppInitConfigDone() {
		return appInitConfigDone;
	}

	public void setAppInitConfigDone(boolean appInitConfigDone) {
		this.appInitConfigDone = appInitConfigDone;
	}

	/**
	 * Declared after its accessors; fields are in scope across the whole class, so this order has
	 * no effect, and the field starts false.
	 */
	private boolean appInitConfigDone;

	public boolean isConvNeedPermission() {
		return convNeedPermission;
	}

	public void setConvNeedPermission(boolean convNeedPermission) {
		this.convNeedPermission = convNeedPermission;
	}

	public boolean isProfileNeedPermission() {
		return profileNeedPermission;
	}

	public void setProfileNeedPermission(boolean profileNeedPermission) {
		this.profileNeedPermission = profileNeedPermission;
	}

	public boolean isShowContactToPublic() {
		return isShowContactToPublic;
	}

	public void setShowContactToPublic(boolean isShowContactToPublic) {
		this.isShowContactToPublic = isShowContactToPublic;
	}

	public Permission getPmPermission() {
		return pmPermission;
	}

	public void setPmPermission(Permission pmPermission) {
		this.pmPermission = pmPermission;
	}

	public Permission getContactPermission() {
		return contactPermission;
	}

	public void setContactPermission(Permission contactPermission) {
		this.contactPermission = contactPermission;
	}

	public Permission getProfilePermission() {
		return profilePermission;
	}

	public void setProfilePermission(Permission profilePermission) {
		this.profilePermission = profilePermission;
	}

	public boolean isFIContactSent() {
		return isFIContactSent;
	}

	public void setFIContactSent(boolean isFIContactSent) {
		this.isFIContactSent = isFIContactSent;
	}

	/**
	 * The list is stored and returned as the same reference with no copy, so changes made through
	 * the returned list show up here; verifyPhotos works the same way.
	 */
	public List<PhotoAlbumInfo> getAlbums() {
		return albums;
	}

	public void setAlbums(List<PhotoAlbumInfo> albums) {
		this.albums = albums;
	}

	public Permission getAlbumPermission() {
		return albumPermission;
	}

	public void setAlbumPermission(Permission albumPermission) {
		this.albumPermission = albumPermission;
	}

	public int getAlbumQuota() {
		return albumQuota;
	}

	public void setAlbumQuota(int albumQuota) {
		this.albumQuota = albumQuota;
	}

	public int getAlbumPhotoCount() {
		return albumPhotoCount;
	}

	public void setAlbumPhotoCount(int albumPhotoCount) {
		this.albumPhotoCount = albumPhotoCount;
	}

	public int getSecToNextToken() {
		return secToNextToken;
	}

	public void setSecToNextToken(int secToNextToken) {
		this.secToNextToken = secToNextToken;
	}

	public boolean isAlbumNeedPermission() {
		return albumNeedPermission;
	}

	public void setAlbumNeedPermission(boolean albumNeedPermission) {
		this.albumNeedPermission = albumNeedPermission;
	}

	public boolean isProfileApproved() {
		return isProfileApproved;
	}

	public void setProfileApproved(boolean isProfileApproved) {
		this.isProfileApproved = isProfileApproved;
	}

	/**
	 * ms and memberMs are separate MatchingScoreInfo objects and totalMs is a value of its own; no
	 * method here combines them.
	 */
	public MatchingScoreInfo getMs() {
		return ms;
	}

	public MatchingScoreInfo getMemberMs() {
		return memberMs;
	}

	public Float getTotalMs() {
		return totalMs;
	}

	public void setMs(MatchingScoreInfo ms) {
		this.ms = ms;
	}

	public void setMemberMs(MatchingScoreInfo memberMs) {
		this.memberMs = memberMs;
	}

	public void setTotalMs(Float totalMs) {
		this.totalMs = totalMs;
	}

	public boolean isProfileRejected() {
		return isProfileRejected;
	}

	public void setProfileRejected(boolean isProfileRejected) {
		this.isProfileRejected = isProfileRejected;
	}

	public boolean isPhotoRejected() {
		return isPhotoRejected;
	}

	public void setPhotoRejected(boolean isPhotoRejected) {
		this.isPhotoRejected = isPhotoRejected;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public MembershipInfo getMembershipInfo() {
		return membershipInfo;
	}

	public void setMembershipInfo(MembershipInfo membershipInfo) {
		this.membershipInfo = membershipInfo;
	}

	public boolean isBlocked() {
		return isBlocked;
	}

	public void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public ApprovalStatus getPhotoApprovalStatus() {
		return photoApprovalStatus;
	}

	public void setPhotoApprovalStatus(ApprovalStatus photoApprovalStatus) {
		this.photoApprovalStatus = photoApprovalStatus;
	}

	public ApprovalStatus getProfileApprovalStatus() {
		return profileApprovalStatus;
	}

	public void setProfileApprovalStatus(ApprovalStatus profileApprovalStatus) {
		this.profileApprovalStatus = profileApprovalStatus;
	}

	public boolean isAllowNoPhotoFI() {
		return isAllowNoPhotoFI;
	}

	public void setAllowNoPhotoFI(boolean isAllowNoPhotoFI) {
		this.isAllowNoPhotoFI = isAllowNoPhotoFI;
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	public boolean isFreeInvitationSent() {
		return isFreeInvitationSent;
	}

	public void setFreeInvitationSent(boolean isFreeInvitationSent) {
		this.isFreeInvitationSent = isFreeInvitationSent;
	}

	public boolean isAllowFreeFI() {
		return isAllowFreeFI;
	}

	public void setAllowFreeFI(boolean isAllowFreeFI) {
		this.isAllowFreeFI = isAllowFreeFI;
	}

	/**
	 * googlePlayRating and promoteCode are plain ints that start at 0, with no range checks.
	 */
	public int getGooglePlayRating() {
		return googlePlayRating;
	}

	public void setGooglePlayRating(int googlePlayRating) {
		this.googlePlayRating = googlePlayRating;
	}

	public int getPromoteCode() {
		return promoteCode;
	}

	public void setPromoteCode(int promoteCode) {
		this.promoteCode = promoteCode;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public List<PhotoAlbumInfo> getVerifyPhotos() {
		return verifyPhotos;
	}

	public void setVerifyPhotos(List<PhotoAlbumInfo> verifyPhotos) {
		this.verifyPhotos = verifyPhotos;
	}

	public String getVerifyPhotoStatus() {
		return verifyPhotoStatus;
	}

	/**
	 * Accepts any String, including null; unlike the two approval fields, it is not limited to
	 * ApprovalStatus values.
	 */
	public void setVerifyPhotoStatus(String verifyPhotoStatus) {
		this.verifyPhotoStatus = verifyPhotoStatus;
	}
}

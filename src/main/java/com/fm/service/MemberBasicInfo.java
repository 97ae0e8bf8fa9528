/*
 * Holds the editable basic details of a member's profile as a serializable bean with getters and
 * setters. The boxed fields are null until set. The location is the only field that starts with an
 * object. It is shared by the app init and profile edit requests.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MemberBasicInfo implements Serializable {
	private static final long serialVersionUID = -2692044128180101893L;
	private String nickName;
	/**
	 * Gender, height, body size, zodiac, smoke, drink and highest education are boxed Integers, so
	 * a null means "not given" and must be checked before unboxing.
	 */
	private Integer gender;
	private List<String> captions;
	private Integer height;
	private Integer bodySize;
	private String intro;
	private String specialist;
	private Integer zodiac;
	private Integer smoke;
	private Integer drink;
	/**
	 * Both choice lists start as null and are stored as the caller's list, not copied.
	 */
	private List<ChoiceItem> personalityChoices;
	/**
	 * The stored Date is kept and returned as the same object, so changes made through either
	 * reference change this profile's date of birth.
	 */
	private Date dob;
	private List<ChoiceItem> relationshipChoices;
	/**
	 * Age is kept on its own and is not computed from dob, so the two can disagree if only one is
	 * set.
	 */
	private Integer age;
	private Integer highestEdu;
	/**
	 * Starts as a new Location, so the getter returns non-null unless setLivingLocation stores
	 * null.
	 */
	private Location livingLocation = new Location();
	private String loveView;
	private String expectation;

	public String getNickName() {
		return nickName;
	}

	public Integer getGender() {
		return gender;
	}

	public Integer getHeight() {
		return height;
	}

	public Integer getBodySize() {
		return bodySize;
	}

	public String getIntro() {
		return intro;
	}

	public String getSpecialist() {
		return specialist;
	}

	public Integer getZodiac() {
		return zodiac;
	}

	public Integer getSmoke() {
		return smoke;
	}

	public Integer getDrink() {
		return drink;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public void setBodySize(Integer bodySize) {
		this.bodySize = bodySize;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setSpecialist(String specialist) {
		this.specialist = specialist;
	}

	public void setZodiac(Integer zodiac) {
		this.zodiac = zodiac;
	}

	public void setSmoke(Integer smoke) {
		this.smoke = smoke;
	}

	public void setDrink(Integer drink) {
		this.drink = drink;
	}

	/**
	 * Lists only nickName through drink, in field order. Captions, choices, dob, age, education,
	 * location, loveView and expectation are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MemberBasicInfo [nickName=").append(nickName)
				.append(", gender=").append(gender).append(", height=")
				.append(height).append(", bodySize=").append(bodySize)
				.append(", intro=").append(intro).append(", specialist=")
				.append(specialist).append(", zodiac=").append(zodiac)
				.append(", smoke=").append(smoke).append(", drink=")
				.append(drink).append("]");
		return builder.toString();
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getHighestEdu() {
		return highestEdu;
	}

	public void setHighestEdu(Integer highestEdu) {
		this.highestEdu = highestEdu;
	}

	public Location getLivingLocation() {
		return livingLocation;
	}

	public void setLivingLocation(Location livingLocation) {
		this.livingLocation = livingLocation;
	}

	public List<ChoiceItem> getPersonalityChoices() {
		return personalityChoices;
	}

	public void setPersonalityChoices(List<ChoiceItem> personalityChoices) {
		this.personalityChoices = personalityChoices;
	}

	public List<ChoiceItem> getRelationshipChoices() {
		return relationshipChoices;
	}

	public void setRelationshipChoices(List<ChoiceItem> relationshipChoices) {
		this.relationshipChoices = relationshipChoices;
	}

	public Date getDob() {
		return dob;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public String getLoveView() {
		return loveView;
	}

	public void setLoveView(String loveView) {
		this.loveView = loveView;
	}

	public String getExpectation() {
		return expectation;
	}

	public void setExpectation(String expectation) {
		this.expectation = expectation;
	}

	public void setCaptions(List<String> captions) {
		this.captions = captions;
	}

	
	
}

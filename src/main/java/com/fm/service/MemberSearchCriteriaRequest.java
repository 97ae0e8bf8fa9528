/*
 * Carries a member search's filters on top of the shared Request fields. Single-choice filters are
 * ints that start at NOT_SELECTED, while age, height, body size and education are IntRange values
 * and the living location is a Location, all null until set. A reader can therefore tell an unset
 * int filter by comparing it to NOT_SELECTED and an unset range or location by a null check.
 */
package com.fm.service;

import java.io.Serializable;

public class MemberSearchCriteriaRequest extends Request implements Serializable{

	private static final long serialVersionUID = -296316997127563551L;
	
	/**
	 * Sentinel for an int filter the user left unset; every int field here starts with it.
	 */
	public static final int NOT_SELECTED = -1;
	
	/**
	 * The int filters start at NOT_SELECTED rather than Java's default 0.
	 */
	private int searchGender = NOT_SELECTED;
	/**
	 * Range and location filters have no sentinel: they stay null until their setters run.
	 */
	private IntRange age;
	private IntRange height;
	private IntRange bodySize;
	private Location livingLocation;
	private int smoke = NOT_SELECTED;
	private int drink = NOT_SELECTED;
	private IntRange edu;
	private int religion = NOT_SELECTED;
	private int searchBizIndustry = NOT_SELECTED;
	
	public int getSearchGender() {
		return searchGender;
	}
	public IntRange getAge() {
		return age;
	}
	public IntRange getHeight() {
		return height;
	}
	public IntRange getBodySize() {
		return bodySize;
	}
	public Location getLivingLocation() {
		return livingLocation;
	}
	public int getSmoke() {
		return smoke;
	}
	public int getDrink() {
		return drink;
	}
	public int getSearchBizIndustry(){
		return searchBizIndustry;
	}
	public void setSearchGender(int searchGender) {
		this.searchGender = searchGender;
	}
	public void setAge(IntRange age) {
		this.age = age;
	}
	public void setHeight(IntRange height) {
		this.height = height;
	}
	public void setBodySize(IntRange bodySize) {
		this.bodySize = bodySize;
	}
	public void setLivingLocation(Location livingLocation) {
		this.livingLocation = livingLocation;
	}
	public void setSmoke(int smoke) {
		this.smoke = smoke;
	}
	public void setDrink(int drink) {
		this.drink = drink;
	}
	public void setSearchBizIndustry(int searchBizIndustry){
		this.searchBizIndustry = searchBizIndustry;
	}
	public IntRange getEdu() {
		return edu;
	}
	public void setEdu(IntRange edu) {
		this.edu = edu;
	}
	public int getReligion() {
		return religion;
	}
	public void setReligion(int religion) {
		this.religion = religion;
	}
}

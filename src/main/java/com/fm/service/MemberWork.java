/*
 * Records one member's work details: title, job nature, industry, position, years of experience,
 * working hours as an IntRange, monthly income, shift, trip and working location, along with the
 * owning user id and a completion flag. Each piece is read and written only through plain getters
 * and setters, with no checks or derived values. The numeric details are Integer objects, so each
 * stays null until set rather than defaulting to zero.
 */
package com.fm.service;

import java.io.Serializable;

public class MemberWork implements Serializable {

	private static final long serialVersionUID = 3386559885977648335L;

	private String title;
	private Integer jobNature;
	private Integer bizIndustry;
	private Integer position;
	private Integer yearOfExp;
	/**
	 * Working hours are a range rather than a single number.
	 */
	private IntRange workingHour;
	private Integer monthlyIncome;
	private Integer shift;
	private Integer trip;
	/**
	 * Held as a Location object, null until setWorkingLocation runs.
	 */
	private Location workingLocation;
	
	private Integer userId;
	/**
	 * Starts false for a new object.
	 */
	private Boolean complete = false;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setWorkingLocation(Location loc){
		this.workingLocation = loc;
	}
	
	public Location getWorkingLocation(){
		return this.workingLocation;
	}
	
	public void setWorkingHour(IntRange workingHour) {
		this.workingHour = workingHour;
	}
	public IntRange getWorkingHour() {
		return this.workingHour;
	}
	
	
	
	public Integer getJobNature() {
		return jobNature;
	}
	public void setJobNature(Integer jobNature) {
		this.jobNature = jobNature;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public Integer getBizIndustry() {
		return bizIndustry;
	}
	public void setBizIndustry(Integer bizIndustry) {
		this.bizIndustry = bizIndustry;
	}
	public Integer getYearOfExp() {
		return yearOfExp;
	}
	public void setYearOfExp(Integer yearOfExp) {
		this.yearOfExp = yearOfExp;
	}
	
	public Integer getMonthlyIncome() {
		return monthlyIncome;
	}
	public void setMonthlyIncome(Integer monthlyIncome) {
		this.monthlyIncome = monthlyIncome;
	}
	public Integer getShift() {
		return shift;
	}
	public void setShift(Integer shift) {
		this.shift = shift;
	}
	public Integer getTrip() {
		return trip;
	}
	public void setTrip(Integer trip) {
		this.trip = trip;
	}
	public Boolean getComplete() {
		return complete;
	}
	public void setComplete(Boolean complete) {
		this.complete = complete;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	
}

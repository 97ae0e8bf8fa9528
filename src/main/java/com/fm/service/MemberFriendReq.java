/*
 * Holds what a member asks for in a friend: a gender code, five ranges, smoke and drink codes,
 * dating and marriage flags, and a list of relationship choices. Getters and setters read and
 * replace fields directly. complete is kept separately, and no method here sets it from the other
 * fields.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class MemberFriendReq implements Serializable {
	private static final long serialVersionUID = -1577569052776527005L;
	
	private Boolean complete = false;
	/**
	 * With these defaults of -1 and IntRange(-1,-1), a new object never returns null from these
	 * getters until a setter passes null; each instance builds its own five IntRange objects.
	 */
	private Integer gender = -1;
	private IntRange age = new IntRange(-1,-1);
	private IntRange height = new IntRange(-1,-1);
	private IntRange bodySize = new IntRange(-1,-1);
	private IntRange highestEdu = new IntRange(-1,-1);
	private IntRange monthlyIncome = new IntRange(-1,-1);
	private Integer smoke = -1;
	private Integer drink = -1;
	/**
	 * Unlike the fields above, these three have no default and stay null until set, so unboxing
	 * getForDating() on a fresh object throws NullPointerException.
	 */
	private Boolean forDating;
	private Boolean forMarriage;
	private List<ChoiceItem> relationshipChoices;
	
	public Integer getGender() {
		return gender;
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
	public IntRange getHighestEdu() {
		return highestEdu;
	}
	public IntRange getMonthlyIncome() {
		return monthlyIncome;
	}
	public Integer getSmoke() {
		return smoke;
	}
	public Integer getDrink() {
		return drink;
	}
	public Boolean getComplete() {
		return complete;
	}
	
	public void setGender(Integer gender) {
		this.gender = gender;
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
	public void setHighestEdu(IntRange highestEdu) {
		this.highestEdu = highestEdu;
	}
	public void setMonthlyIncome(IntRange monthlyIncome) {
		this.monthlyIncome = monthlyIncome;
	}
	public void setSmoke(Integer smoke) {
		this.smoke = smoke;
	}
	public void setDrink(Integer drink) {
		this.drink = drink;
	}
	public void setComplete(Boolean complete) {
		this.complete = complete;
	}
	public Boolean getForDating() {
		return forDating;
	}
	public void setForDating(Boolean forDating) {
		this.forDating = forDating;
	}
	public Boolean getForMarriage() {
		return forMarriage;
	}
	public void setForMarriage(Boolean forMarriage) {
		this.forMarriage = forMarriage;
	}
	public List<ChoiceItem> getRelationshipChoices() {
		return relationshipChoices;
	}
	public void setRelationshipChoices(List<ChoiceItem> relationshipChoices) {
		this.relationshipChoices = relationshipChoices;
	}
}

/*
 * Holds per-attribute matching scores and a total as a serializable bean with only getters and
 * setters.
 */
package com.fm.service;

import java.io.Serializable;

public class MatchingScoreInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * All scores are boxed Float values, so they are null until set and need a null check before
	 * unboxing.
	 */
	private Float age;
	private Float height;
	private Float bodySize;
	private Float highestEdu;
	private Float drink;
	private Float smoke;
	private Float relationship;
	/**
	 * The total is stored on its own and is not computed from the seven attribute scores, so it
	 * need not equal their sum.
	 */
	private Float total;
	
	public Float getAge() {
		return age;
	}
	public Float getHeight() {
		return height;
	}
	public Float getBodySize() {
		return bodySize;
	}
	
	public Float getHighestEdu() {
		return highestEdu;
	}
	
	public Float getDrink() {
		return drink;
	}
	public Float getSmoke() {
		return smoke;
	}
	public Float getRelationship() {
		return relationship;
	}
	public void setAge(Float age) {
		this.age = age;
	}
	public void setHeight(Float height) {
		this.height = height;
	}
	public void setBodySize(Float bodySize) {
		this.bodySize = bodySize;
	}
	public void setHighestEdu(Float highestEdu) {
		this.highestEdu = highestEdu;
	}
	public void setDrink(Float drink) {
		this.drink = drink;
	}
	public void setSmoke(Float smoke) {
		this.smoke = smoke;
	}
	public void setRelationship(Float relationship) {
		this.relationship = relationship;
	}
	public Float getTotal() {
		return total;
	}
	public void setTotal(Float total) {
		this.total = total;
	}
	
}

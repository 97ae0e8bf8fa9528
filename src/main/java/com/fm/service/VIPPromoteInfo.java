/*
 * Describes one VIP promotion offer as a text description and a number of extra days.
 */
package com.fm.service;

import java.io.Serializable;

public class VIPPromoteInfo implements Serializable {

	public static final long serialVersionUID = 4230747926469700018L;
	private String description;
	/**
	 * A plain int, so it defaults to 0 rather than null.
	 */
	private int extraDays;
	
	/**
	 * Leaves description null and extraDays at 0; the two-argument constructor sets both at once.
	 */
	public VIPPromoteInfo(){
		
	}
	
	public VIPPromoteInfo(String description, int extraDays) {
		super();
		this.description = description;
		this.extraDays = extraDays;
	}

	public int getExtraDays() {
		return extraDays;
	}
	public void setExtraDays(int extraDays) {
		this.extraDays = extraDays;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}

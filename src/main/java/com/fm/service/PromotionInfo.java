/*
 * Adds a promotion window and five VIP offers to the SystemNoticeInfo fields it inherits. The
 * window is a start and an end Date. Each VIP duration (7, 30, 90, 180 and 366 days) has its own
 * VIPPromoteInfo holding a description and extra days. Every field is null until set through its
 * setter.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Date;

public class PromotionInfo extends SystemNoticeInfo implements Serializable {

	public static final long serialVersionUID = 4230747926469700018L;

	/**
	 * Start and end are separate Dates, and the class checks no order between them.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * One slot per VIP duration; a slot left null simply has no offer attached.
	 */
	private VIPPromoteInfo vip7Day;
	private VIPPromoteInfo vip30Day;
	private VIPPromoteInfo vip90Day;
	private VIPPromoteInfo vip180Day;
	private VIPPromoteInfo vip366Day;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	
	public VIPPromoteInfo getVip7Day() {
		return vip7Day;
	}

	public void setVip7Day(VIPPromoteInfo vip7Day) {
		this.vip7Day = vip7Day;
	}

	public VIPPromoteInfo getVip30Day() {
		return vip30Day;
	}

	public void setVip30Day(VIPPromoteInfo vip30Day) {
		this.vip30Day = vip30Day;
	}

	public VIPPromoteInfo getVip90Day() {
		return vip90Day;
	}

	public void setVip90Day(VIPPromoteInfo vip90Day) {
		this.vip90Day = vip90Day;
	}

	public VIPPromoteInfo getVip180Day() {
		return vip180Day;
	}

	public VIPPromoteInfo getVip366Day() {
		return vip366Day;
	}

	public void setVip180Day(VIPPromoteInfo vip180Day) {
		this.vip180Day = vip180Day;
	}

	public void setVip366Day(VIPPromoteInfo vip366Day) {
		this.vip366Day = vip366Day;
	}
}

/*
 * Holds a member's family details as Integer codes plus a complete flag. Each field is read and
 * written through a plain getter and setter, with no validation and no link between fields.
 */
package com.fm.service;

import java.io.Serializable;

public class MemberFamily implements Serializable {
	private static final long serialVersionUID = 4230747926469700018L;
	/**
	 * Starts false, while every code below starts null until it is set; nothing here derives this
	 * flag from the codes.
	 */
	private Boolean complete = false;
	private Integer religion;
	private Integer livingStatus;
	private Integer maritalStatus;
	private Integer childInd;
	private Integer familyOrder;
	private Integer oversea;
	
	public Integer getReligion() {
		return religion;
	}
	/**
	 * Accepts any Integer, including null and negative values, so range checks must happen in
	 * callers.
	 */
	public void setReligion(Integer religion) {
		this.religion = religion;
	}
	public Integer getLivingStatus() {
		return livingStatus;
	}
	public void setLivingStatus(Integer livingStatus) {
		this.livingStatus = livingStatus;
	}
	public Integer getMaritalStatus() {
		return maritalStatus;
	}
	public void setMaritalStatus(Integer maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public Integer getChildInd() {
		return childInd;
	}
	public void setChildInd(Integer childInd) {
		this.childInd = childInd;
	}
	public Integer getFamilyOrder() {
		return familyOrder;
	}
	public void setFamilyOrder(Integer familyOrder) {
		this.familyOrder = familyOrder;
	}
	public Integer getOversea() {
		return oversea;
	}
	public void setOversea(Integer oversea) {
		this.oversea = oversea;
	}
	public Boolean getComplete() {
		return complete;
	}
	public void setComplete(Boolean complete) {
		this.complete = complete;
	}
	
}

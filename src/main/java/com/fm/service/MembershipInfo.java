/*
 * Pairs a membership type (FREE or VIP) with the date it is valid until; both are null until set.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.Date;

public class MembershipInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The field name is capitalised, so setType assigns it without the this prefix.
	 */
	private MembershipTypeInfo Type;
	private Date validTo;
	
	public MembershipTypeInfo getType() {
		return Type;
	}
	public void setType(MembershipTypeInfo type) {
		Type = type;
	}
	public Date getValidTo() {
		return validTo;
	}
	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}
}

/*
 * Holds one member's contact handles as plain strings, together with a userId and a complete flag.
 * Values go in through the nine-argument constructor or the setters and come out through the
 * getters. The ten have methods report on ten of the handle fields. No method here checks or sets
 * complete, so callers decide when it changes.
 */
package com.fm.service;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class MemberContact implements Serializable {
	/**
	 * Fixed so that serialized MemberContact objects still load after a recompile; changing it
	 * makes reading earlier streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2661899483724742094L;
	/**
	 * Boxed, so setComplete(null) is accepted and getComplete then returns null; unboxing that
	 * result in a condition throws NullPointerException.
	 */
	private Boolean complete = false;
	private Integer userId;
	private String mpNumber;
	private String mpServiceProvider;
	private String facebook;
	private String xanga;
	private String msn;
	private String skype;
	private String qq;
	private String email;
	private String whatsapp;
	private String wechat;
	private String line;
	private String weibo;
	private String hangout;
	
	public MemberContact() {		
	}
	
	/**
	 * Sets nine fields; whatsapp, wechat, line, weibo and hangout stay null and complete stays
	 * false, so the matching have methods return false until their setters run.
	 */
	public MemberContact(
			Integer userId, 
			String mpNumber, 
			String mpServiceProvider, 
			String facebook, 
			String xanga, 
			String msn, 
			String skype, 
			String qq, 
			String email) {
		this.userId = userId;
		this.mpNumber = mpNumber;
		this.mpServiceProvider = mpServiceProvider;
		this.facebook = facebook;
		this.xanga = xanga;
		this.msn = msn;
		this.skype = skype;
		this.qq = qq;
		this.email = email;
	}

	public String getMpServiceProvider() {
		return mpServiceProvider;
	}
	/**
	 * Stores the value as given, with no trimming or checks; every setter in this class works the
	 * same way.
	 */
	public void setMpServiceProvider(String mpServiceProvider) {
		this.mpServiceProvider = mpServiceProvider;
	}
	public String getFacebook() {
		return facebook;
	}
	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
	public String getXanga() {
		return xanga;
	}
	public void setXanga(String xanga) {
		this.xanga = xanga;
	}
	public String getMsn() {
		return msn;
	}
	public void setMsn(String msn) {
		this.msn = msn;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getSkype() {
		return skype;
	}
	public void setSkype(String skype) {
		this.skype = skype;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMpNumber() {
		return mpNumber;
	}
	public void setMpNumber(String mpNumber) {
		this.mpNumber = mpNumber;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Boolean getComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}
	
	public String getWhatsapp() {
		return whatsapp;
	}

	public void setWhatsapp(String whatsapp) {
		this.whatsapp = whatsapp;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getHangout() {
		return hangout;
	}

	public void setHangout(String hangout) {
		this.hangout = hangout;
	}
	
	/**
	 * Each have method tells whether its field holds non-blank text. None of them reads or changes
	 * complete.
	 */
	public boolean haveWhatsapp() {
		// isNotBlank is false for null, for "" and for whitespace only such as "  ", so a setter
		// that stores spaces still reads as absent here.
		return StringUtils.isNotBlank(whatsapp);
	}
	
	public boolean haveFacebook() {
		return StringUtils.isNotBlank(facebook);
	}
	
	public boolean haveXanga() {
		return StringUtils.isNotBlank(xanga);
	}
	
	public boolean haveMsn() {
		return StringUtils.isNotBlank(msn);
	}
	
	public boolean haveSkype() {
		return StringUtils.isNotBlank(skype);
	}
	
	public boolean haveEmail() {
		return StringUtils.isNotBlank(email);
	}
	
	public boolean haveWechat() {
		return StringUtils.isNotBlank(wechat);
	}
	
	public boolean haveLine() {
		return StringUtils.isNotBlank(line);
	}
	
	public boolean haveWeibo() {
		return StringUtils.isNotBlank(weibo);
	}
	
	public boolean haveHangout() {
		return StringUtils.isNotBlank(hangout);
	}
}

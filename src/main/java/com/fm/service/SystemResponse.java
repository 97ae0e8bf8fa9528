/*
 * Extends Response with a list of error strings, the current promotion and the app configuration.
 * All three stay null until set, and the return code goes to Response.
 */
package com.fm.service;

import java.io.Serializable;
import java.util.List;

public class SystemResponse extends Response implements Serializable {

	private static final long serialVersionUID = 16572053474558300L;

	/**
	 * Separate from the fieldErrors map that Response already carries.
	 */
	private List<String> errors;
	private PromotionInfo promotionInfo;
	private AppConfigInfo appConfigInfo;

	public SystemResponse(int rtnCode) {
		super(rtnCode);
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}

	public PromotionInfo getPromotionInfo() {
		return promotionInfo;
	}

	public void setPromotionInfo(PromotionInfo promotionInfo) {
		this.promotionInfo = promotionInfo;
	}

	public AppConfigInfo getAppConfigInfo() {
		return appConfigInfo;
	}

	public void setAppConfigInfo(AppConfigInfo appConfigInfo) {
		this.appConfigInfo = appConfigInfo;
	}
}

/*
 * Carries an in-app purchase submission as a serializable Request: the action, the order id, and
 * the purchase data with its signature.
 */
package com.fm.service;

import java.io.Serializable;

public class IABAPIRequest extends Request implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ADD is the only action.
	 */
	public enum Action {
		ADD
	}

	private Action action;
	private String orderId;
	private String inappPurchaseData;
	/**
	 * The purchase data and its signature are kept as the strings received, with no parsing or
	 * checking here.
	 */
	private String inappDataSignature;
	
	public Action getAction() {
		return this.action;
	}
	public void setAction(Action action) {
		this.action = action;
	}
	public String getOrderId() {
		return this.orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getInappPurchaseData() {
		return this.inappPurchaseData;
	}
	public void setInappPurchaseData(String inappPurchaseData) {
		this.inappPurchaseData = inappPurchaseData;
	}
	public String getInappDataSignature() {
		return this.inappDataSignature;
	}
	public void setInappDataSignature(String inappDataSignature) {
		this.inappDataSignature = inappDataSignature;
	}
	
}

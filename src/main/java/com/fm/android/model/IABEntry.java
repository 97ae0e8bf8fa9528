/*
 * ORMLite row that records an in-app purchase: order id, SKU, description and purchase time.
 */
package com.fm.android.model;

import com.j256.ormlite.field.DatabaseField;

public class IABEntry {
	/**
	 * ORMLite generates this id on insert, so objects built with the value constructor have a null
	 * id until they are saved.
	 */
	@DatabaseField(generatedId = true, index = true)
	protected Long id;
	@DatabaseField
	protected String orderId;
	@DatabaseField
	protected String sku;
	@DatabaseField
	protected String description;
	@DatabaseField
	protected long purchaseTime;
	

	public Long getId() {
		return id;
	}
	public String getOrderId() {
		return orderId;
	}
	
	/**
	 * No-argument constructor that ORMLite uses when it reads rows.
	 */
	public IABEntry()
	{
		
	}
	
	public IABEntry(String orderId, String sku, String description,
			long purchaseTime) {
		super();
		this.orderId = orderId;
		this.sku = sku;
		this.description = description;
		this.purchaseTime = purchaseTime;
	}
	
	
}

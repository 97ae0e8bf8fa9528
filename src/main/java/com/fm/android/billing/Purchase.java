package com.fm.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase: the purchase data JSON and signature the billing service gave, and the fields
 * read from that JSON.
 */
public class Purchase {
	String itemType;
	String orderId;
	String sku;
	long purchaseTime;
	String developerPayload;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	/** "inapp" for a one-time product, "subs" for a subscription. */
	public String getItemType() { return itemType; }
	public String getOrderId() { return orderId; }
	public String getSku() { return sku; }
	public long getPurchaseTime() { return purchaseTime; }
	public String getDeveloperPayload() { return developerPayload; }
	public String getToken() { return token; }
	public String getOriginalJson() { return originalJson; }
	public String getSignature() { return signature; }

	@Override
	public String toString() { return "Purchase(type:" + itemType + "): " + originalJson; }
}

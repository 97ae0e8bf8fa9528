package com.fm.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's listing of a product, read from the details JSON the billing service gave.
 */
public class SkuDetails {
	String sku;
	String price;
	String currency;
	String json;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		json = jsonSkuDetails;
		JSONObject o = new JSONObject(jsonSkuDetails);
		sku = o.optString("productId");
		price = o.optString("price");
		currency = o.optString("price_currency_code");
	}

	public String getSku() { return sku; }
	public String getPrice() { return price; }
	public String getCurrency() { return currency; }

	@Override
	public String toString() { return "SkuDetails:" + json; }
}

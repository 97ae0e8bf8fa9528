package com.fm.standin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Google Play billing service behind the app's IabHelper, which can't be had here.
 * It answers unpaid: billing is always set up, the products listed are those asked for that appear
 * in PRODUCTS below (with their prices), a purchase flow ends with the answer NOT_PAID and no
 * purchase, and nothing is owned. Only a test's own call to recordPurchaseForTest makes the next
 * purchase flow for a product end with a purchase, which is then owned until consumed. Purchase
 * data is the JSON the app parses (orderId, packageName, productId, purchaseTime, purchaseState,
 * developerPayload, purchaseToken); it is unsigned (an empty signature), as no signing key exists.
 * What it records is kept in the app's preferences, as the store keeps it outside the app.
 */
public class BillingService {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final int OK = 0;
	public static final int ITEM_UNAVAILABLE = 4;
	public static final int NOT_PAID = 6;
	public static final int ITEM_NOT_OWNED = 8;

	/** The products the store sells: SKU, item type ("inapp" or "subs"), price. */
	static final String[][] PRODUCTS = {
			{ "vip_1_month_sub_v1", "subs", "4.99" },
			{ "vip_3_month_sub_v1", "subs", "12.99" },
			{ "vip_6_month_sub_v1", "subs", "22.99" },
			{ "vip_12_month_sub_v1", "subs", "39.99" },
			{ "vip_7_day_v2", "inapp", "1.99" },
			{ "vip_30_day_v2", "inapp", "5.99" },
			{ "vip_90_day_v2", "inapp", "14.99" },
			{ "vip_180_day_v2", "inapp", "26.99" },
			{ "vip_366_day_v2", "inapp", "47.99" } };
	static final String CURRENCY = "USD";

	/** For tests only: the member pays for sku in the next purchase flow for it. */
	public static void recordPurchaseForTest(Context context, String sku) {
		preferences(context).edit().putBoolean("paid." + sku, true).apply();
	}

	/** Details (productId, type, price, price_currency_code) of the asked SKUs sold as itemType. */
	public static List<String> getSkuDetails(Context context, String itemType, List<String> skus)
			throws JSONException {
		List<String> details = new ArrayList<String>();
		for (String[] product : PRODUCTS)
			if (product[1].equals(itemType) && skus.contains(product[0]))
				details.add(new JSONObject().put("productId", product[0]).put("type", product[1])
						.put("price", product[2]).put("price_currency_code", CURRENCY).toString());
		return details;
	}

	/** Purchase data and signature of each owned purchase of itemType. */
	public static List<String[]> getPurchases(Context context, String itemType) {
		List<String[]> purchases = new ArrayList<String[]>();
		for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet())
			if (entry.getKey().startsWith("owned." + itemType + "."))
				purchases.add(new String[] { (String) entry.getValue(), "" });
		return purchases;
	}

	/** The purchase flow: its result data holds RESPONSE_CODE and, when paid, the purchase. */
	public static Intent buy(Context context, String sku, String itemType, String developerPayload)
			throws JSONException {
		Intent result = new Intent();
		SharedPreferences preferences = preferences(context);
		String type = null;
		for (String[] product : PRODUCTS)
			if (product[0].equals(sku))
				type = product[1];
		if (!itemType.equals(type))
			return result.putExtra(RESPONSE_CODE, ITEM_UNAVAILABLE);
		if (!preferences.getBoolean("paid." + sku, false))
			return result.putExtra(RESPONSE_CODE, NOT_PAID);
		String token = UUID.randomUUID().toString();
		String data = new JSONObject().put("orderId", "standin." + token)
				.put("packageName", context.getPackageName()).put("productId", sku)
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
		preferences.edit().remove("paid." + sku).putString("owned." + itemType + "." + token, data).apply();
		return result.putExtra(RESPONSE_CODE, OK).putExtra(PURCHASE_DATA, data).putExtra(DATA_SIGNATURE, "");
	}

	/** Consumes an owned one-time purchase. */
	public static int consume(Context context, String purchaseToken) {
		SharedPreferences preferences = preferences(context);
		String key = "owned.inapp." + purchaseToken;
		if (!preferences.contains(key))
			return ITEM_NOT_OWNED;
		preferences.edit().remove(key).apply();
		return OK;
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("billing-stand-in", Context.MODE_PRIVATE);
	}
}

package com.fm.android.billing;

/**
 * The products the app sells, each under its store SKU; posted on the EventBus, a type starts the
 * purchase of its product. The two test items are the store's reserved test SKUs and are neither
 * listed nor submitted.
 */
public enum PurchaseEventType {
	VIP_1_MONTH_SUB_V1("vip_1_month_sub_v1"),
	VIP_3_MONTH_SUB_V1("vip_3_month_sub_v1"),
	VIP_6_MONTH_SUB_V1("vip_6_month_sub_v1"),
	VIP_12_MONTH_SUB_V1("vip_12_month_sub_v1"),
	VIP_7_DAY_V2("vip_7_day_v2"),
	VIP_30_DAY_V2("vip_30_day_v2"),
	VIP_90_DAY_V2("vip_90_day_v2"),
	VIP_180_DAY_V2("vip_180_day_v2"),
	VIP_366_DAY_V2("vip_366_day_v2"),
	TEST_PURCHASED("android.test.purchased"),
	TEST_CANCELED("android.test.canceled");

	final String sku;

	PurchaseEventType(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public boolean isTestItem() {
		return sku.startsWith("android.test.");
	}

	/** Returns null for a SKU the app does not sell. */
	public static PurchaseEventType fromSku(String sku) {
		for (PurchaseEventType type : values())
			if (type.sku.equals(sku))
				return type;
		return null;
	}
}

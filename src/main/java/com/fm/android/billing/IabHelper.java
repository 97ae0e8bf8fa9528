package com.fm.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fm.standin.BillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Runs in-app billing on top of the billing service: setup, the inventory (owned purchases and
 * product details), purchase flows and consumption, turning the service's answers into IabResult,
 * Purchase, SkuDetails and Inventory. Listeners are called on the main thread. Purchases are not
 * verified here: their data and signature go to the web service.
 */
public class IabHelper {
	static final String tag = IabHelper.class.getSimpleName();
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	// IabHelper's own result codes
	public static final int BAD_RESPONSE = -1002;
	public static final int USER_CANCELLED = -1005;

	Context context;
	Handler handler = new Handler(Looper.getMainLooper());
	boolean debugLog;
	int requestCode;
	String purchasingItemType;
	PurchaseListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	void logDebug(String msg) {
		if (debugLog)
			Log.d(tag, msg);
	}

	/** The billing service runs in the app's process, so there is nothing to bind: setup succeeds. */
	public void startSetup(final ResultListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(new IabResult(context, 0));
			}
		});
	}

	public void queryInventoryAsync(InventoryListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/** Loads the owned purchases and, if asked, the details of the owned and the given SKUs. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final InventoryListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				int code = 0;
				try {
					for (String itemType : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS }) {
						for (String[] owned : BillingService.getPurchases(context, itemType))
							inv.addPurchase(new Purchase(itemType, owned[0], owned[1]));
						if (querySkuDetails) {
							List<String> skus = inv.getPurchaseSkus(itemType);
							if (moreSkus != null)
								skus.addAll(moreSkus);
							for (String json : BillingService.getSkuDetails(context, itemType, skus))
								inv.addSkuDetails(new SkuDetails(json));
						}
					}
				} catch (JSONException e) {
					code = BAD_RESPONSE;
				}
				logDebug("Inventory: " + inv.getAllPurchases().size() + " purchases, result " + code);
				listener.onInventoryLoaded(new IabResult(context, code), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	/**
	 * The store's purchase screen is the billing service's: its answer comes back at once, as the
	 * activity result for requestCode.
	 */
	void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			PurchaseListener listener, String extraData) {
		logDebug("Purchase flow: " + sku + ", payload " + extraData);
		this.requestCode = requestCode;
		purchasingItemType = itemType;
		purchaseListener = listener;
		Intent data;
		try {
			data = BillingService.buy(act, sku, itemType, extraData);
		} catch (JSONException e) {
			data = null;
		}
		handleActivityResult(requestCode, Activity.RESULT_OK, data);
	}

	/** Returns false for a result that is not the pending purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		PurchaseListener listener = purchaseListener;
		purchaseListener = null;

		int code;
		if (resultCode != Activity.RESULT_OK)
			code = USER_CANCELLED;
		else if (data == null)
			code = BAD_RESPONSE;
		else
			code = data.getIntExtra(BillingService.RESPONSE_CODE, 0);
		Purchase purchase = null;
		if (code == 0) {
			try {
				purchase = new Purchase(purchasingItemType,
						data.getStringExtra(BillingService.PURCHASE_DATA),
						data.getStringExtra(BillingService.DATA_SIGNATURE));
			} catch (JSONException e) {
				code = BAD_RESPONSE;
			}
		}
		logDebug("Purchase flow result " + code + ": " + purchase);
		listener.onPurchaseFinished(new IabResult(context, code), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int code = BillingService.consume(context, purchase.getToken());
				listener.onConsumeFinished(purchase, new IabResult(context, code));
			}
		});
	}
}

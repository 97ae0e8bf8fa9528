/*
 * Lets a member buy VIP time through a billing helper, either as subscriptions or as one-time
 * items depending on the app config. Startup runs as a chain: onCreate requests system info,
 * onSystemInfoSuccess starts billing setup, a successful setup queries the inventory, and
 * onInventoryLoaded shows the priced items and resubmits an owned purchase that has not been
 * handled yet. A purchase that is finished or found this way is stored locally and sent to the
 * server. onIABResponse then updates VIP state and either consumes a one-time item or records a
 * subscription. pendingPurchase carries the purchase from submission to that response, and one
 * shared progress dialog covers each wait.
 */
package com.fm.android.member;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.WebActivity;
import com.fm.android.billing.PurchaseEventType;
import com.fm.android.billing.ConsumeListener;
import com.fm.android.billing.IabHelper;
import com.fm.android.billing.IabResult;
import com.fm.android.billing.Inventory;
import com.fm.android.billing.InventoryListener;
import com.fm.android.billing.Purchase;
import com.fm.android.billing.PurchaseListener;
import com.fm.android.billing.ResultListener;
import com.fm.android.billing.SkuDetails;
import com.fm.android.cache.ImageCache;
import com.fm.android.framework.OrmLiteFragmentActivity;
import com.fm.android.model.IABEntry;
import com.fm.service.IABAPIRequest;
import com.fm.service.IABAPIResponse;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.PromotionInfo;
import com.fm.service.SystemResponse;
import com.fm.service.VIPPromoteInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.purchase_layout)
public class PurchaseActivity extends OrmLiteFragmentActivity {
	public static final String tag = PurchaseActivity.class.getSimpleName();
	/**
	 * Created in onCreate. The listeners and onActivityResult treat a null helper as disposed and
	 * return early.
	 */
	IabHelper iabHelper;

	ImageCache imageCache = ImageCache.getInstance();

	PromotionInfo promotionInfo;

	@InjectView(R.id.lyt_membership_1_month_sub)
	View oneMonthSubLayout;
	@InjectView(R.id.lyt_membership_3_month_sub)
	View threeMonthSubLayout;
	@InjectView(R.id.lyt_membership_6_month_sub)
	View sixMonthSubLayout;
	@InjectView(R.id.lyt_membership_12_month_sub)
	View twelveMonthSubLayout;

	@InjectView(R.id.lyt_membership_7_day)
	View sevenDayLayout;
	@InjectView(R.id.lyt_membership_30_day)
	View thirtyDayLayout;
	@InjectView(R.id.lyt_membership_90_day)
	View ninetyDayLayout;
	@InjectView(R.id.lyt_membership_180_day)
	View oneEightyDayLayout;
	@InjectView(R.id.lyt_membership_366_day)
	View threeSixtySixDayLayout;

	@InjectView(R.id.purchase_container)
	ScrollView purchaseContainer;
	@InjectView(R.id.vip_container)
	LinearLayout vipContainer;

	@InjectView(R.id.txt_vip_valid_to)
	TextView vipValidToText;

	@InjectView(R.id.lyt_agreement)
	ViewGroup agreementLayout;

	/**
	 * The purchase most recently sent to the server. onIABResponse reads it, so it must be set
	 * before each submitPurchaseToServer call.
	 */
	Purchase pendingPurchase;
	/**
	 * Created lazily by showProgress and reused for every wait.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		globalState.trackScreen("/" + PurchaseActivity.class.getSimpleName());

		getActionBar().setDisplayHomeAsUpEnabled(false);

		Log.d(tag, "Creating IAB helper.");
		iabHelper = new IabHelper(this, globalState.getIabPublicKey());
		iabHelper.enableDebugLogging(true);

		// Dismissed when inventory loading ends, when setup fails, or when the system-info request
		// fails.
		showProgress(true, R.string.retrieving_iab_info);

		bindSubscribeClick(oneMonthSubLayout,
				PurchaseEventType.VIP_1_MONTH_SUB_V1.getSku());
		bindSubscribeClick(threeMonthSubLayout,
				PurchaseEventType.VIP_3_MONTH_SUB_V1.getSku());
		bindSubscribeClick(sixMonthSubLayout,
				PurchaseEventType.VIP_6_MONTH_SUB_V1.getSku());
		bindSubscribeClick(twelveMonthSubLayout,
				PurchaseEventType.VIP_12_MONTH_SUB_V1.getSku());

		bindPurchaseClick(sevenDayLayout, PurchaseEventType.VIP_7_DAY_V2.getSku());
		bindPurchaseClick(thirtyDayLayout, PurchaseEventType.VIP_30_DAY_V2.getSku());
		bindPurchaseClick(ninetyDayLayout, PurchaseEventType.VIP_90_DAY_V2.getSku());
		bindPurchaseClick(oneEightyDayLayout, PurchaseEventType.VIP_180_DAY_V2
				.getSku());
		bindPurchaseClick(threeSixtySixDayLayout, PurchaseEventType.VIP_366_DAY_V2
				.getSku());

		// Hides the product set not used in this mode, and a null app config counts as
		// one-time-item mode. onInventoryLoaded later hides all nine layouts again and shows only
		// the priced ones.
		if (globalState.getAppConfig() != null && globalState.getAppConfig().isUseSubscription()) {
			hideViews(sevenDayLayout, thirtyDayLayout, ninetyDayLayout,
					oneEightyDayLayout, threeSixtySixDayLayout);
		} else {
			hideViews(oneMonthSubLayout, threeMonthSubLayout, sixMonthSubLayout,
					twelveMonthSubLayout);
		}

		agreementLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PurchaseActivity.this,
						WebActivity.class);
				intent.putExtra("URL",
						getString(R.string.server_base_url)
								+ "m/staticpage/terms");
				startActivity(intent);
			}
		});

		// For a non-member this hides the purchase container, which onInventoryLoaded shows once
		// prices are known.
		updateVipStatus();

		// onSystemInfoSuccess continues with billing setup. onSystemInfoFailure dismisses the
		// progress and shows a no-network alert.
		requestSystemInfo();
	}

	/**
	 * Both bind methods launch with request code 10001 and purchaseListener. The promo code is
	 * read at click time, so it reflects the current member id.
	 */
	void bindSubscribeClick(View layout, final String sku) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String promoCode = getPromoCode();
				iabHelper.launchSubscriptionPurchaseFlow(PurchaseActivity.this, sku, 10001,
						purchaseListener, promoCode);
			}
		});
	}

	void bindPurchaseClick(View layout, final String sku) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String promoCode = getPromoCode();
				iabHelper.launchPurchaseFlow(PurchaseActivity.this, sku, 10001,
						purchaseListener, promoCode);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(tag, "onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageCache.getInstance().refresh();
		// Registered only while resumed, so onEvent receives posted PurchaseEventType values only
		// in that window. onPause unregisters before calling super.onPause.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.profile_status_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.action_help:
			Intent intent = new Intent(PurchaseActivity.this, WebActivity.class);
			intent.putExtra("URL", getString(R.string.server_base_url)
					+ "m/staticpage/help");
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With a disposed helper the result is dropped and is not passed to the superclass either.
		if (iabHelper == null)
			return;

		// Pass on the activity result to the helper for handling
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled by the helper, so pass it on to the superclass
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(tag, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public boolean onNavigateUp() {
		// Up navigation only finishes this activity and does not open a parent screen.
		finish();
		return false;
	}

	/**
	 * Reads the developer payload of a purchase; every purchase is accepted.
	 */
	boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		return true;
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	boolean setupFlag = false;
	boolean useSubscriptions = true;
	/**
	 * Incremented on each failed inventory load. With the limit of 1, a first failure (0 < 1)
	 * triggers one more query, and the next failure (1 < 1 is false) dismisses the progress and
	 * shows the error.
	 */
	int retryCount = 0;
	InventoryListener inventoryListener = new InventoryListener() {

		@Override
		public void onInventoryLoaded(IabResult result, Inventory inv) {
			Log.d(tag, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (iabHelper == null) {
				showProgress(false, -1);
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {
				if (retryCount < 1) {
					retryCount++;
					queryInventory();
				} else {
					// handle error
					showProgress(false, -1);
					showErrorAlert(result.getMessage());
				}
				return;
			}

			// All nine layouts are hidden first, so only SKUs the store returned details for
			// reappear.
			hideViews(oneMonthSubLayout, threeMonthSubLayout, sixMonthSubLayout,
					twelveMonthSubLayout, sevenDayLayout, thirtyDayLayout,
					ninetyDayLayout, oneEightyDayLayout, threeSixtySixDayLayout);

			PurchaseEventType[] skus = PurchaseEventType.values();

			for (PurchaseEventType sku : skus) {
				if (sku.isTestItem())// skip if sku is test item
					continue;

				SkuDetails skuDetails = inv.getSkuDetails(sku.getSku());

				if (skuDetails != null) {
					Log.d(tag, String.format(skuDetails.toString()));

					View targetView;
					// A SKU maps to a layout only in its own mode. For example, in subscription
					// mode VIP_30_DAY_V2 reaches default, targetView stays null, and its layout
					// stays hidden.
					if (globalState.getAppConfig() != null
							&& globalState.getAppConfig().isUseSubscription()) {
						// for subscription
						switch (sku) {
						case VIP_1_MONTH_SUB_V1:
							targetView = oneMonthSubLayout;
							break;
						case VIP_3_MONTH_SUB_V1:
							targetView = threeMonthSubLayout;
							break;
						case VIP_6_MONTH_SUB_V1:
							targetView = sixMonthSubLayout;
							break;
						case VIP_12_MONTH_SUB_V1:
							targetView = twelveMonthSubLayout;
							break;
						default:
							targetView = null;
							break;
						}
					} else {
						// for normal sku item
						switch (sku) {
						case VIP_7_DAY_V2:
							targetView = sevenDayLayout;
							break;
						case VIP_30_DAY_V2:
							targetView = thirtyDayLayout;
							break;
						case VIP_90_DAY_V2:
							targetView = ninetyDayLayout;
							break;
						case VIP_180_DAY_V2:
							targetView = oneEightyDayLayout;
							break;
						case VIP_366_DAY_V2:
							targetView = threeSixtySixDayLayout;
							break;
						default:
							targetView = null;
							break;
						}
					}

					if (targetView != null) {
						showViews(targetView);
						TextView priceView = (TextView) targetView
								.findViewById(R.id.txt_price);
						TextView currencyView = (TextView) targetView
								.findViewById(R.id.txt_currency);
						// The currency is wrapped in parentheses, for example "(USD)", next to the
						// store's price string.
						currencyView.setText("(" + skuDetails.getCurrency() + ")");
						priceView.setText(skuDetails.getPrice());
					}
				}
			}

			// promotion
			if (promotionInfo != null) {
				Log.d(tag, String.format("pi != null"));
				showPromotion(oneMonthSubLayout, promotionInfo.getVip30Day());
				showPromotion(sevenDayLayout, promotionInfo.getVip7Day());
				showPromotion(thirtyDayLayout, promotionInfo.getVip30Day());
				showPromotion(ninetyDayLayout, promotionInfo.getVip90Day());
				showPromotion(oneEightyDayLayout, promotionInfo.getVip180Day());
				showPromotion(threeSixtySixDayLayout,
						promotionInfo.getVip366Day());
			} else {
				Log.d(tag, String.format("pi == null"));
				showPromotion(oneMonthSubLayout,
						(VIPPromoteInfo) null);
				showPromotion(sevenDayLayout, (VIPPromoteInfo) null);
				showPromotion(thirtyDayLayout, (VIPPromoteInfo) null);
				showPromotion(ninetyDayLayout, (VIPPromoteInfo) null);
				showPromotion(oneEightyDayLayout, (VIPPromoteInfo) null);
				showPromotion(threeSixtySixDayLayout,
						(VIPPromoteInfo) null);
			}
			// These calls run after either branch, so every subscription layout, including
			// oneMonthSubLayout set above, ends with its promotion hidden.
			showPromotion(oneMonthSubLayout, (VIPPromoteInfo) null);
			showPromotion(threeMonthSubLayout, (VIPPromoteInfo) null);
			showPromotion(sixMonthSubLayout, (VIPPromoteInfo) null);
			showPromotion(twelveMonthSubLayout, (VIPPromoteInfo) null);

			// The purchase container is shown only on a successful load.
			showViews(purchaseContainer);

			showProgress(false, -1);

			Log.d(tag, "Query inventory was successful.");
			Log.d(tag, String.format("Num Of Purchased Item: "
					+ inv.getAllPurchases().size()));
			inventory = inv;

			// Picks the first owned purchase whose developer payload equals the member id as a
			// string, for example member 42 gives "42". A one-time "inapp" item is picked whenever
			// it is owned. A "subs" item is picked only if globalState has no record of submitting
			// it.
			boolean needSubmit = false;
			if (inventory.getAllPurchases().size() > 0) {
				for (Purchase purchase : inventory.getAllPurchases()) {
					if (StringUtils.equals(purchase.getDeveloperPayload(),
							globalState.getMemberId() + "")) {
						// check consumable
						if (purchase.getItemType().equals(
								"inapp")) {
							pendingPurchase = purchase;
							needSubmit = true;
							break;
						}
						// check subscription
						if (purchase.getItemType().equals(
								"subs")
								&& !globalState.hasSubmittedPurchase(purchase)) {
							needSubmit = true;
							pendingPurchase = purchase;
							break;
						}
					}
				}
			}

			// A chosen non-test purchase is stored locally and then sent to the server, the same
			// order purchaseListener uses.
			if (needSubmit && verifyPurchase(pendingPurchase)) {
				PurchaseEventType type = PurchaseEventType
						.fromSku(pendingPurchase.getSku());
				if (type != null && !type.isTestItem()) {
					Log.d(tag, "Purchase is Test Item.");
					saveIabEntry(pendingPurchase);
					submitPurchaseToServer(pendingPurchase);
				}
			}

			Log.d(tag, "Initial inventory query finished; enabling main UI.");
		}
	};
	Inventory inventory;

	// Callback for when a purchase is finished
	PurchaseListener purchaseListener = new PurchaseListener() {

		@Override
		public void onPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(tag, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// if we were disposed of in the meantime, quit.
			if (iabHelper == null) {
				return;
			}

			// if cancel
			if (result.isUserCancelled()) {
				return;
			}

			// check error
			if (result.isFailure()) {
				showErrorAlert(result.getMessage());
				return;
			}

			// check verification.
			if (!verifyPurchase(purchase)) {
				showErrorAlert("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(tag, "Purchase successful.");

			PurchaseEventType type = PurchaseEventType.fromSku(purchase
					.getSku());
			if (type != null && !type.isTestItem()) {
				Log.d(tag, "Purchase is Test Item.");
				// Set before submission so that onIABResponse knows which purchase to consume or
				// record.
				pendingPurchase = purchase;
				saveIabEntry(purchase);
				submitPurchaseToServer(purchase);
			}
		}
	};

	/**
	 * Starts the purchase flow for the posted item type.
	 */
	public void onEvent(PurchaseEventType type) {
		// EventBus calls this for PurchaseEventType values posted while the activity is
		// registered. Unlike the click handlers, it passes an empty string in place of
		// getPromoCode().
		iabHelper.launchPurchaseFlow(this, type.getSku(), 10001,
				purchaseListener, "");
	}

	/**
	 * Sends the store's signed JSON and its signature with action ADD. The overridden
	 * onIABResponse and onIABFailure both dismiss the progress shown here.
	 */
	public void submitPurchaseToServer(Purchase purchase) {
		IABAPIRequest request = new IABAPIRequest();
		request.setAction(IABAPIRequest.Action.ADD);
		request.setInappDataSignature(purchase.getSignature());
		request.setInappPurchaseData(purchase.getOriginalJson());
		sendIABRequest(request);

		showProgress(true, R.string.updating_server);
	}

	public void saveIabEntry(Purchase purchase) {
		try {
			// Looks up existing rows by order id so that a purchase seen again on a later
			// inventory load is not stored twice. A database error is printed and ignored, so
			// submission still goes ahead.
			List<IABEntry> entries = iabEntryDao.queryBuilder().orderBy("id", true)
					.where().eq("orderId", purchase.getOrderId()).query();
			// save IABEntry if no such entry existed
			if (entries == null || entries.size() == 0) {
				IABEntry entry = new IABEntry(purchase.getOrderId(),
						purchase.getSku(), "", purchase.getPurchaseTime());
				iabEntryDao.createIfNotExists(entry);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * On success this only logs, for non-test items. On failure it shows the store's message.
	 */
	ConsumeListener consumeListener = new ConsumeListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(tag, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (iabHelper == null)
				return;

			if (result.isSuccess()) {
				PurchaseEventType type = PurchaseEventType
						.fromSku(purchase.getSku());
				if (type != null && !type.isTestItem()) {
					Log.d(tag, "Test Purchase Used!!");
				}
			} else {
				showErrorAlert(result.getMessage());
			}
			Log.d(tag, "End consumption flow.");
		}
	};

	@Override
	public void onIABResponse(IABAPIResponse iabResponse) {
		showProgress(false, -1);

		// Consumption or recording happens only for a successful response that carries membership
		// info, and VIP state is updated only when the type is VIP.
		if (iabResponse.isSuccess()) {
			if (iabResponse.getMembershipInfo() != null) {
				if (iabResponse.getMembershipInfo().getType() == MembershipTypeInfo.VIP) {
					globalState.setVip(true);
					globalState.setVipValidTo(iabResponse.getMembershipInfo().getValidTo());
					updateVipStatus();
				}

				// Consuming an "inapp" item removes it from the owned purchases. A subscription is
				// instead recorded so that the inventory scan skips it next time.
				if (pendingPurchase.getItemType()
						.equals("inapp")) {
					iabHelper.consumeAsync(pendingPurchase, consumeListener);
				} else {
					Log.d(tag, "onIABResponse: ");
					globalState.saveSubmittedPurchase(pendingPurchase);
				}
			}
		} else {
			// On failure the pending purchase is neither consumed nor recorded, so the next
			// inventory load picks it up and submits it again.
			Toast.makeText(getActivity(), "Failed to upgrade", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onIABFailure(int statusCode, Header[] headers,
			Throwable error, String responseString) {
		super.onIABFailure(statusCode, headers, error, responseString);
		showProgress(false, -1);
	}

	/**
	 * The root view must contain lyt_promotion and txt_extra_day. The extra days are shown as a
	 * plain number, for example 5 becomes "5".
	 */
	void showPromotion(View root, VIPPromoteInfo promoteInfo) {
		LinearLayout promoContainer = (LinearLayout) root
				.findViewById(R.id.lyt_promotion);
		TextView extraDayView = (TextView) root
				.findViewById(R.id.txt_extra_day);
		if (promoteInfo != null) {
			showViews(promoContainer);
			extraDayView.setText(promoteInfo.getExtraDays() + "");
		} else {
			hideViews(promoContainer);
		}
	}

	/**
	 * Returns the member id as a string when it is positive, for example 42 gives "42", and "" for
	 * zero or a negative id. This is the same string the inventory scan compares with developer
	 * payloads.
	 */
	String getPromoCode() {
		String promoCode = "";
		if (0 < globalState.getMemberId())
			promoCode = globalState.getMemberId() + "";
		return promoCode;
	}

	@Override
	public void onSystemInfoFailure(int statusCode, Header[] headers,
			Throwable error, String responseString) {
		super.onSystemInfoFailure(statusCode, headers, error, responseString);
		showProgress(false, -1);
		showAlertFromResource(R.string.error_no_network);
	}

	@Override
	public void onSystemInfoSuccess(SystemResponse systemInfo) {
		super.onSystemInfoSuccess(systemInfo);
		Log.d(tag, "Starting IAB setup.");
		// If setup fails, the wait ends and an alert is shown. If it succeeds, the inventory query
		// starts.
		iabHelper.startSetup(new ResultListener() {
			@Override
			public void onResult(IabResult result) {
				Log.d(tag, "Setup finished.");

				if (!result.isSuccess()) {
					showProgress(false, -1);
					showErrorAlert(result.getMessage());
					return;
				}

				queryInventory();
			}
		});

		// Read by onInventoryLoaded to fill in the promotion boxes.
		promotionInfo = systemInfo.getPromotionInfo();
	}

	public void queryInventory() {
		if (iabHelper == null) {
			return;
		}
		Log.d(tag, "Setup successful. Querying inventory.");
		// Asks for details on every non-test SKU so that onInventoryLoaded can find each price
		// through getSkuDetails.
		if (useSubscriptions) {
			List<String> skus = new ArrayList<String>();
			for (PurchaseEventType type : PurchaseEventType
					.values()) {
				if (!type.isTestItem()) {
					skus.add(type.getSku());
				}
			}
			iabHelper.queryInventoryAsync(true, skus, inventoryListener);
		} else {
			iabHelper.queryInventoryAsync(inventoryListener);
		}
	}

	/**
	 * messageResId is read only when showing, which is why callers pass -1 to hide. The dialog
	 * cannot be cancelled, so the user cannot dismiss it while a billing or server step is still
	 * pending.
	 */
	void showProgress(boolean show, int messageResId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
		}

		if (show) {
			progressDialog.setMessage(getString(messageResId));
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * For a VIP, shows the VIP box with the expiry formatted as yyyy/MM/dd HH:mm, and leaves the
	 * text unchanged when the date is null. For anyone else, both containers are hidden, and the
	 * purchase container reappears after a successful inventory load.
	 */
	void updateVipStatus() {
		if (globalState.isVip()) {
			// vip
			showViews(vipContainer);
			hideViews(purchaseContainer);
			Date date = globalState.getVipValidTo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			if (date != null) {
				vipValidToText.setText(getString(
						R.string.vip_membership_valid_to, sdf.format(date)));
			}
		} else {
			hideViews(purchaseContainer);
			hideViews(vipContainer);
		}
	}
}

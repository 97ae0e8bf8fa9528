/*
 * Robolectric tests of buying VIP membership on the purchase screen, with member 1 signed in as a
 * free member before each test. BillingService.recordPurchaseForTest records a paid purchase for a
 * SKU before the screen opens; without one, tapping a product ends in the billing-not-completed
 * alert. open waits until the screen has loaded its config and products and shows its container.
 * Each test then taps a product row and checks the app's VIP state, the server store and the
 * screen.
 */
package com.fm.android.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.android.GlobalState;
import com.fm.android.R;
import com.fm.android.billing.PurchaseEventType;
import com.fm.android.member.PurchaseActivity;
import com.fm.android.member.PurchaseHistoryActivity;
import com.fm.android.testing.ServerRule;
import com.fm.service.AppConfigInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.standin.BillingService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Rule
	public ServerRule server = new ServerRule();
	GlobalState app;

	/** amy (free) is signed in. */
	@Before
	public void signIn() {
		app = (GlobalState) RuntimeEnvironment.getApplication();
		// Puts a session cookie in the API client and saves the login, as a real sign-in would.
		server.signIn(1);
	}

	/** The purchase screen once the config and the products are loaded. */
	PurchaseActivity open() throws InterruptedException {
		final PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
		// The container shows only once config and products have come, so the test polls the main
		// looper until it is visible.
		ServerRule.waitFor(() -> activity.findViewById(R.id.purchase_container).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void unpaidPurchaseLeavesTheMemberFree() throws Exception {
		PurchaseActivity activity = open();
		View sevenDays = activity.findViewById(R.id.lyt_membership_7_day);
		assertEquals("1.99", ((TextView) sevenDays.findViewById(R.id.txt_price)).getText().toString());
		// No purchase was recorded, so the tap stops at the alert and the server still holds the
		// member as free.
		sevenDays.performClick();
		assertEquals(activity.getString(R.string.billing_not_completed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(app.isVip());
		assertEquals(View.GONE, activity.findViewById(R.id.vip_container).getVisibility());
		assertEquals(MembershipTypeInfo.FREE, server.store.member(1).info.getMembershipInfo().getType());
	}

	@Test
	public void paidPurchaseMakesTheMemberVipUntilTheProductsEndAndShowsInTheHistory() throws Exception {
		BillingService.recordPurchaseForTest(app, PurchaseEventType.VIP_30_DAY_V2.getSku());
		PurchaseActivity activity = open();
		activity.findViewById(R.id.lyt_membership_30_day).performClick();
		// VIP comes from the server's reply, so this polls; validTo in whole days from now must
		// round to 30, so 29.99 days passes.
		ServerRule.waitFor(() -> app.isVip());
		Date validTo = server.store.member(1).info.getMembershipInfo().getValidTo();
		assertEquals(30, Math.round((validTo.getTime() - System.currentTimeMillis()) / (double) TimeUnit.DAYS.toMillis(1)));
		assertEquals(validTo, app.getVipValidTo());
		// The screen shows validTo as yyyy/MM/dd HH:mm inside the vip_membership_valid_to string.
		assertEquals(activity.getString(R.string.vip_membership_valid_to, new SimpleDateFormat("yyyy/MM/dd HH:mm").format(validTo)),
				((TextView) activity.findViewById(R.id.txt_vip_valid_to)).getText().toString());
		// the one-time product is consumed
		ServerRule.waitFor(() -> BillingService.getPurchases(app, "inapp").isEmpty());

		PurchaseHistoryActivity historyScreen = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
		ListView history = historyScreen.findViewById(R.id.container);
		// One order reached the history, and its row ends with the order id the server stored.
		assertEquals(1, history.getAdapter().getCount());
		String row = ((TextView) history.getAdapter().getView(0, null, history)).getText().toString();
		assertTrue(row, row.endsWith(server.store.orders.iterator().next()));
		shadowOf(historyScreen).clickMenuItem(R.id.action_help);
		assertEquals(app.getString(R.string.server_base_url) + "m/staticpage/help",
				shadowOf(historyScreen).getNextStartedActivity().getStringExtra("URL"));
	}

	@Test
	public void subscriptionTheServerRefusedIsSubmittedOnTheNextVisitOnly() throws Exception {
		// Turning subscriptions on shows the monthly subscription row; clearing the sessions makes
		// the server refuse its submission.
		AppConfigInfo config = new AppConfigInfo();
		config.setUseSubscription(true);
		app.saveAppConfig(config);
		BillingService.recordPurchaseForTest(app, PurchaseEventType.VIP_1_MONTH_SUB_V1.getSku());
		server.store.sessions.clear();
		open().findViewById(R.id.lyt_membership_1_month_sub).performClick();
		// The refusal shows as a toast and leaves the member free.
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(app.isVip());

		server.signIn(1);
		// After signing in again, just setting up the purchase screen resubmits the pending
		// subscription; a later open must not submit it again, so no dialog is left showing.
		Robolectric.buildActivity(PurchaseActivity.class).setup();
		ServerRule.waitFor(() -> app.isVip());
		open();
		assertFalse("submitted again", ShadowDialog.getLatestDialog().isShowing());
	}
}

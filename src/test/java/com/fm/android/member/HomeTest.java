/*
 * Drives MainActivity's home screen against ServerRule's store. Each test seeds the store, opens
 * the home for a member id through home, then clicks views and polls with ServerRule.waitFor or
 * sync until the asynchronously loaded data appears. MemberProfileTest also uses section, which
 * returns a child section's view only once its first member slot has a nickname. Navigation is
 * checked either by the fragment shown in the activity or by the next started intent. After each
 * excursion a test goes back and fetches the HomeFragment again before using it.
 */
package com.fm.android.member;

import static com.fm.android.testing.ServerRule.shown;
import static com.fm.android.testing.ServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.pm.ConversationListActivity;
import com.fm.android.pm.FIMainActivity;
import com.fm.android.profile.ProfileActivity;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;
import com.fm.service.GsonHelper;
import com.fm.service.PromotionInfo;
import com.fm.service.VIPPromoteInfo;
import com.fm.android.widget.LoadMoreListView;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen of MainActivity, its lists, links, header and tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public ServerRule server = new ServerRule();
	MainActivity activity;
	HomeFragment home;

	/**
	 * Sets both activity and home, which every test reads afterwards.
	 */
	void home(int memberId) throws Exception {
		activity = server.openHome(memberId);
		home = shown(activity, HomeFragment.class);
	}

	/** The home's section in the container, once its first slot is filled. */
	public static View section(HomeFragment home, int container) throws Exception {
		// Polls until the child fragment in the container exists, has a view and shows a non-empty
		// nickname in its first slot, so callers never read a half-bound section.
		ServerRule.waitFor(() -> {
			Fragment f = home.getChildFragmentManager().findFragmentById(container);
			return f != null && f.getView() != null && text(f.getView().findViewById(R.id.member_item_1), R.id.nickname).length() > 0;
		});
		// The fragment is looked up again because the lambda's local is not reachable here; the
		// wait above ensures the lookup finds it.
		return home.getChildFragmentManager().findFragmentById(container).getView();
	}

	/**
	 * Using 366 days per year keeps the date at least the given number of whole years back across
	 * leap days: for 20 that is 7320 days, past 20 calendar years (about 7305 days) but short of
	 * 21 (about 7670). The 86400000L literal makes the product a long before it could overflow an
	 * int.
	 */
	static Date yearsAgo(int years) {
		return new Date(System.currentTimeMillis() - years * 366 * 86400000L);
	}

	@Test
	public void sectionsShowTheSoughtMembersAndOpenTheirProfilesAndFullLists() throws Exception {
		server.store.member(9).joined = new Date();
		// Tom, member 6, becomes 20 and so falls in the 18-to-25 section; member 10, at 30, does
		// not.
		server.store.member(6).info.getBasicInfo().setDob(yearsAgo(20));
		server.store.member(10).info.getBasicInfo().setDob(yearsAgo(30));
		home(1);
		View byNew = section(home, R.id.member_by_new);
		View sam = byNew.findViewById(R.id.member_item_1);
		assertEquals("Sam", text(sam, R.id.nickname));
		assertTrue(text(sam, R.id.textContent).endsWith(" / Anping"));
		assertEquals(View.VISIBLE, sam.findViewById(R.id.txtNewTag).getVisibility());
		View jack = byNew.findViewById(R.id.member_item_5);
		assertEquals("Jack", text(jack, R.id.nickname));
		assertEquals(View.VISIBLE, jack.findViewById(R.id.txtVipTag).getVisibility());
		assertEquals(View.GONE, jack.findViewById(R.id.txtNewTag).getVisibility());
		assertEquals(View.GONE, sam.findViewById(R.id.txtVipTag).getVisibility());
		// The thumbnail arrives after the text, so this waits until a BitmapDrawable is set.
		ServerRule.waitFor(() -> ((ImageView) jack.findViewById(R.id.userImageTb)).getDrawable() instanceof BitmapDrawable);
		// The newest-member section holds five members here, so the sixth slot stays blank.
		assertEquals("", text(byNew.findViewById(R.id.member_item_6), R.id.nickname));
		View young = section(home, R.id.member18);
		assertEquals("Tom", text(young.findViewById(R.id.member_item_1), R.id.nickname));
		// Tom is the only member in that age section, which matches the one-item full list checked
		// below.
		assertEquals("", text(young.findViewById(R.id.member_item_2), R.id.nickname));

		// Jack is member 7; his profile fragment replaces home until the back stack is popped.
		jack.performClick();
		MemberProfileFragment profile = shown(activity, MemberProfileFragment.class);
		assertEquals(7, profile.memberId);
		activity.getSupportFragmentManager().popBackStack();
		shown(activity, HomeFragment.class);
		// section waits again for the child section to be bound after the return to home.
		section(home, R.id.member18).findViewById(R.id.btnMore).performClick();
		MemberListingFragment list = shown(activity, MemberListingFragment.class);
		assertEquals("json/member/Men18To25", list.params.path);
		ServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Tom", list.getAdapter().getItem(0).getBasicInfo().getNickName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void linksOpenTheirListsAndScreensAndThePromotion() throws Exception {
		// One recorded visit involving member 1 gives the whoBrowsedMe list its single item.
		server.store.visit(3, 1);
		PromotionInfo promotion = new PromotionInfo();
		// The promotion ends one hour from now, so the countdown reads 00:59 and some seconds once
		// it has ticked.
		promotion.setEndTime(new Date(System.currentTimeMillis() + 3600 * 1000));
		promotion.setVip30Day(new VIPPromoteInfo("30 days", 5));
		server.store.promotion = promotion;
		home(1);
		// Each row gives the view to click, the path suffix the listing requests and the item
		// count it should reach.
		Object[][] links = { { R.id.btnMatching, "ListMatchingService", 5 }, { R.id.txtMemberListFriend, "friend", 0 },
				{ R.id.txtMemberListCustom, "MenCustom", 5 }, { R.id.txtWhoBrowsedMe, "whoBrowsedMe", 1 } };
		for (Object[] link : links) {
			activity.findViewById((Integer) link[0]).performClick();
			MemberListingFragment list = shown(activity, MemberListingFragment.class);
			assertEquals("json/member/" + link[1], list.params.path);
			// link[2] is unboxed for the comparison; each listing is waited on until it holds
			// exactly that many items.
			ServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == (Integer) link[2]);
			// Popping the back stack shows home again, and home is fetched from the activity anew
			// each time round.
			activity.getSupportFragmentManager().popBackStack();
			home = shown(activity, HomeFragment.class);
		}
		assertEquals("Notify Listing", text(home.getView(), R.id.txtNotifyListing));
		Object[][] screens = { { R.id.txtNotifyListing, NotifyFragment.class }, { R.id.txtBlogPostListing, BlogPostListFragment.class },
				{ R.id.txtPhotoAlbum, PhotoAlbumFragment.class } };
		for (Object[] screen : screens) {
			activity.findViewById((Integer) screen[0]).performClick();
			shown(activity, (Class<? extends Fragment>) screen[1]);
			// These screens are left through onBackPressed rather than by popping the back stack.
			activity.onBackPressed();
			home = shown(activity, HomeFragment.class);
		}
		home.getView().findViewById(R.id.txtEditProfile).performClick();
		// getNextStartedActivity hands out started intents in order and consumes them, so each
		// assertion sees the intent from the click just before it.
		assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.txtVip).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ServerRule.waitFor(() -> text(home.getView(), R.id.txt_promo_countdown).startsWith("Offer ends in 00:59:"));
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.lyt_promotion_banner).getVisibility());
		// Only the 30-day VIP offer is set, so the first extra-day line is filled and the second
		// stays hidden.
		assertEquals("30 days VIP + 5 days free", text(home.getView(), R.id.txt_promo_extra_day_1));
		assertEquals(View.GONE, home.getView().findViewById(R.id.txt_promo_extra_day_2).getVisibility());
		home.getView().findViewById(R.id.lyt_promotion_banner).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// leaving home stops its countdown
		CountDownTimer countdown = home.countDownTimer;
		activity.findViewById(R.id.txtNotifyListing).performClick();
		shown(activity, NotifyFragment.class);
		assertFalse(shadowOf(countdown).hasStarted());
	}

	@Test
	public void nearbyListShowsDistancesFromTheSentLocationPageByPage() throws Exception {
		// Adds 25 copies of member 9, each a deep copy made by a Gson round trip and stored under
		// a fresh id, so nearby results fill more than one page.
		for (int i = 0; i < 25; i++) {
			Store.Member far = GsonHelper.GSON.fromJson(GsonHelper.GSON.toJson(server.store.member(9)), Store.Member.class);
			far.id = server.store.nextId();
			server.store.members.put(far.id, far);
		}
		// Clearing member 1's location lets the wait below detect when the app sends the simulated
		// one.
		server.store.member(1).location = null;
		// Granting fine location lets the app receive the fix simulated below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		home(1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.034);
		here.setLongitude(121.5645);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ServerRule.waitFor(() -> server.store.member(1).location != null);

		activity.findViewById(R.id.txtNearby).performClick();
		MemberListingFragment list = shown(activity, MemberListingFragment.class);
		// The first page holds 20 members.
		ServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		LoadMoreListView view = list.getListView();
		View tom = list.getAdapter().getView(0, null, view);
		assertEquals("Tom", text(tom, R.id.nickname));
		// The distance is computed from the location sent above; this list hides the rating total.
		assertEquals("4.6 km", text(tom, R.id.txtDistance));
		assertEquals(View.GONE, tom.findViewById(R.id.ratingTotal).getVisibility());
		view.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// With the first visible item at 15, 6 visible and a total of 21, the last visible
		// position reaches the end (15 + 6 = 21), which makes the list request the next page; a
		// touch-scroll state change comes first.
		view.onScroll(view, 15, 6, 21);
		// The second page brings the adapter to 30.
		ServerRule.waitFor(() -> list.getAdapter().getCount() == 30);
		list.getAdapter().getView(29, null, view).performClick();
		// Clicking the last loaded item opens that member's profile.
		assertEquals(list.getAdapter().getItem(29).getId(), shown(activity, MemberProfileFragment.class).memberInfo.getId());
	}

	@Test
	public void headerShowsMyThumbnailOnItsBlurTheTokenCountdownAndOpensMyProfile() throws Exception {
		// No free tokens and the next one an hour away give the no-tokens text and a countdown
		// just under 60 minutes; the regex accepts 59:5x or 60:00 to allow for time passing before
		// rendering.
		server.store.member(1).freeToken = 0;
		server.store.member(1).nextToken = new Date(System.currentTimeMillis() + 3600 * 1000);
		home(1);
		View header = activity.getSupportFragmentManager().findFragmentById(R.id.header).getView();
		// Waits until the blurred background is visible before checking both drawables.
		ServerRule.waitFor(() -> header.findViewById(R.id.profilePhotoTbBg).getVisibility() == View.VISIBLE);
		assertTrue(((ImageView) header.findViewById(R.id.profilePhotoTb)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) header.findViewById(R.id.profilePhotoTbBg)).getDrawable() instanceof BitmapDrawable);
		assertTrue(text(header, R.id.txtCountDown).matches("Next token in (59:5\\d|60:00)"));
		assertEquals("No free tokens left", text(header, R.id.txtTokenCount));
		assertEquals(View.VISIBLE, header.findViewById(R.id.txtTokenCount).getVisibility());
		header.performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsShowTheUnreadCountsAndOpenConversationsAndInvitations() throws Exception {
		home(1);
		// The two messages and one invitation to member 1 arrive after home is open, so the badges
		// can change only through a sync.
		server.store.addMessage(2, 1, "Hi Amy");
		server.store.addMessage(3, 1, "Hello");
		server.store.addInvitation(6, 1, 1, "Coffee?");
		ServerRule.sync(() -> text(activity.findViewById(R.id.iconConv), R.id.txtBadge).equals("2"));
		assertEquals("1", text(activity.findViewById(R.id.iconFi), R.id.txtBadge));
		activity.findViewById(R.id.iconConv).performClick();
		assertEquals(ConversationListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.iconFi).performClick();
		assertEquals(FIMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.iconMembers).performClick();
		shown(activity, HomeFragment.class);
	}

	@Test
	public void matchingIsOfferedOnlyToACompleteProfile() throws Exception {
		// Member 4's profile is incomplete, so matching is replaced by the not-available notice.
		home(4);
		assertEquals(View.GONE, activity.findViewById(R.id.btnMatching).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.member_by_matching_not_available).getVisibility());
	}

	@Test
	public void vipMemberHasNoTokenCountAndIsThankedForVip() throws Exception {
		// Member 2 is a VIP, so the header hides the token count.
		home(2);
		View header = activity.getSupportFragmentManager().findFragmentById(R.id.header).getView();
		assertEquals(View.GONE, header.findViewById(R.id.txtTokenCount).getVisibility());
		activity.findViewById(R.id.txtVip).performClick();
		assertEquals("Thank you for upgrading to VIP!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The thank-you dialog takes the place of the purchase screen: no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedListLoadShowsTheConnectionError() throws Exception {
		home(1);
		View more = section(home, R.id.member_by_new).findViewById(R.id.btnMore);
		// The server stops only after the section has loaded, so only the full list's request
		// fails.
		server.stop();
		more.performClick();
		shown(activity, MemberListingFragment.class);
		// This activity's dialog, not one of an earlier test's requests
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == activity);
		assertEquals(activity.getString(R.string.error_server_unreachable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

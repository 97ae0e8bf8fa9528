/*
 * Checks the member profile shown inside MainActivity and the separate MemberProfileActivity
 * against ServerRule's store. open reaches a profile by clicking a slot of the home's
 * newest-member section, and openEntry by passing a MemberInfoEntry that carries only an id; both
 * end in bound, which waits until the fragment's progress bar is gone. row and find search the
 * view tree depth-first for a labelled table row or an exact text, and started reads the next
 * started intent. Each test then acts on the bound profile and checks the store, the local
 * database, dialogs and started intents.
 */
package com.fm.android.member;

import static com.fm.android.testing.ServerRule.shown;
import static com.fm.android.testing.ServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fm.android.GlobalState;
import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.framework.DatabaseHelper;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.pm.ConversationActivity;
import com.fm.android.pm.ConversationArgs;
import com.fm.android.profile.ProfileActivity;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;
import com.fm.service.AbuseInfo;
import com.fm.service.ImageInfo;
import com.fm.service.IntRange;
import com.fm.service.GsonHelper;
import com.fm.service.MemberContact;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAlbumInfo;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A member's profile in MainActivity, opened from the home's newest members. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest {
	/**
	 * Slot numbers in the newest-member section, not member ids: Tom's id is 6 and Jack's is 7.
	 */
	static final int TOM = 3, JACK = 5;
	@Rule
	public ServerRule server = new ServerRule();
	MainActivity activity;
	MemberProfileFragment profile;
	/**
	 * The application object, read for the token count and countdown after invites.
	 */
	GlobalState globalState = (GlobalState) RuntimeEnvironment.getApplication();

	/** The viewer's home, then the profile of the member in that slot of the newest members, once it is bound. */
	View open(int viewer, int slot) throws Exception {
		activity = server.openHome(viewer);
		View section = HomeTest.section(shown(activity, HomeFragment.class), R.id.member_by_new);
		// Any slot other than TOM opens the fifth item.
		section.findViewById(slot == TOM ? R.id.member_item_3 : R.id.member_item_5).performClick();
		return bound();
	}

	/** The viewer's home, then the member's profile opened from a cached entry, once it is bound. */
	View openEntry(int viewer, int memberId) throws Exception {
		activity = server.openHome(viewer);
		// Skips the home sections and opens the profile straight from an entry built from the id
		// alone.
		activity.showMemberProfile(new MemberInfoEntry(memberId));
		return bound();
	}

	View bound() throws Exception {
		profile = shown(activity, MemberProfileFragment.class);
		// Running the main looper for 200 ms lets tasks posted with delays up to that long run
		// before the progress bar is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ServerRule.waitFor(() -> profile.findView(R.id.progressBar).getVisibility() == View.GONE);
		return profile.getView();
	}

	/** The value of the profile row with this label. */
	static String row(View view, String label) {
		// Returns the first matching row found depth-first, or null when no TableRow in the tree
		// has that label.
		if (view instanceof TableRow && text(view, R.id.label).equals(label)) {
			return text(view, R.id.value);
		}
		// The ViewGroup check in the loop condition ends the loop at once for leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String value = row(((ViewGroup) view).getChildAt(i), label);
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/** The view in the tree that shows this text. */
	static View find(View view, String text) {
		// Matches the whole text exactly; the first match found depth-first wins, and null means
		// no view shows it.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	Intent started() {
		// Consumes the intent, so each call returns the next one, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void profileShowsWhatTheViewerMaySeeAndKeepsTheVisit() throws Exception {
		Store.Member jack = server.store.member(7);
		// Jack's wanted age range of 25 to 35 should be rendered as "25 to 35".
		jack.info.getFriendReq().setAge(new IntRange(25, 35));
		ImageInfo image = new ImageInfo();
		image.setUrl(jack.info.getPhotoUrl());
		image.setTbUrl(jack.info.getPhotoTbUrl());
		// One album whose single image reuses the profile photo's urls, which is enough to show
		// the album container.
		PhotoAlbumInfo album = new PhotoAlbumInfo();
		album.setImages(Collections.singletonList(image));
		jack.info.setAlbums(Collections.singletonList(album));
		View view = open(1, JACK);
		LinearLayout heading = (LinearLayout) view.findViewById(R.id.linHeadingInfo);
		assertEquals("Jack", ((TextView) heading.getChildAt(0)).getText().toString());
		assertEquals("User ID : 7", ((TextView) heading.getChildAt(1)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.imgVip).getVisibility());
		assertEquals("Photographer.", row(view, activity.getString(R.string.userBasicInfo_intro)));
		assertEquals("25 to 35", row(view, activity.getString(R.string.friend_req_age)));
		assertEquals(View.VISIBLE, view.findViewById(R.id.albumContainer).getVisibility());

		// Opening the profile caches the member in the local database with an update date.
		MemberInfoEntry entry = OpenHelperManager.getHelper(activity, DatabaseHelper.class).getMemberInfoDao().queryForId(7);
		assertEquals("Jack", entry.getNickname());
		assertNotNull(entry.getLastUpdateDate());
		// The visit is stored with Jack as the member and amy (1) as the visitor.
		assertEquals(7, server.store.visits.get(0).memberId);
		assertEquals(1, server.store.visits.get(0).visitorId);

		// Waits until the profile photo has a click listener before clicking it.
		ServerRule.waitFor(() -> view.findViewById(R.id.profilePhotoTb).hasOnClickListeners());
		view.findViewById(R.id.profilePhotoTb).performClick();
		Intent photo = started();
		assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
		// The photo viewer receives the image as bytes in the intent.
		assertTrue(photo.getByteArrayExtra("IMAGE_BYTE_ARRAY").length > 0);
		view.findViewById(R.id.btnAlbumMore).performClick();
		// The album screen gets the member through MemberArgs stored under that class's name.
		assertEquals(Integer.valueOf(7), ((MemberArgs) shown(activity, PhotoAlbumFragment.class).getArguments()
				.getSerializable(MemberArgs.class.getName())).member.getId());
	}

	@Test
	public void vipInviteDialogCountsItsMessageAndSendsIt() throws Exception {
		// Viewer 2 is a VIP, so the invite opens a dialog with editable content.
		View view = open(2, TOM);
		view.findViewById(R.id.sbvVIPInvite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.txtContent)).setText("Hi Tom");
		// "Hi Tom" is 6 characters, so the counter starts with 6.
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.txtCount).startsWith("6"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> profile.vipInviteButton.state == ItemState.USED);
		Store.Invitation fi = server.store.invitations.get(0);
		// The invite sent from this dialog is stored as type 1, addressed to Tom (6).
		assertEquals(1, fi.type);
		assertEquals("Hi Tom", fi.content);
		assertEquals(6, fi.recipientId);
		assertEquals(activity.getString(R.string.friend_invitation_sent_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vipInvitesFromAProfileOpenedByItsCachedEntry() throws Exception {
		openEntry(2, 6).findViewById(R.id.sbvVIPInvite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The default content names Tom even though the entry held only his id, so the nickname
		// comes from the loaded profile.
		assertEquals(activity.getString(R.string.invite_as_friend_default_content, "Tom"), text(dialog.getWindow().getDecorView(), R.id.txtContent));
	}

	@Test
	public void freeInviteAndTokenInviteAreSentAndUpdateTheTokens() throws Exception {
		// Amy (1) uses the free invite, stored as type 6, then confirms the token invite, stored
		// as type 1; afterwards no free token is left and the next is more than 23 hours (82800
		// seconds) away.
		View view = open(1, TOM);
		view.findViewById(R.id.sbvFreeInvite).performClick();
		ServerRule.waitFor(() -> profile.freeInviteButton.state == ItemState.USED);
		assertEquals(6, server.store.invitations.get(0).type);
		view.findViewById(R.id.sbvVIPInvite).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> profile.vipInviteButton.state == ItemState.USED);
		assertEquals(1, server.store.invitations.get(1).type);
		assertEquals(0, globalState.getFreeTokenCount());
		assertTrue(globalState.getSecondsToNextToken() > 23 * 3600);
	}

	@Test
	public void memberWithoutATokenOrACompleteProfileGetsTheRequirementDialog() throws Exception {
		// With no token and an incomplete profile, member 4's invite stops at a dialog listing
		// what is missing, and nothing reaches the store.
		server.store.member(4).freeToken = 0;
		View view = open(4, TOM);
		view.findViewById(R.id.sbvVIPInvite).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(server.store.invitations.isEmpty());
		// diana's profile is incomplete: it is to be completed, not awaiting approval
		View lacks = dialog.getWindow().getDecorView();
		assertNotNull(find(lacks, activity.getString(R.string.no_token)));
		assertNotNull(find(lacks, activity.getString(R.string.RC_PROFILE_REQUIRED)));
		assertNull(find(lacks, activity.getString(R.string.RC_PROFILE_APPROVAL_REQUIRED)));
		// The edit-profile entry in that dialog starts ProfileActivity.
		find(lacks, activity.getString(R.string.edit_profile)).performClick();
		assertEquals(ProfileActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void friendAsksForTheContactsAndSeesThemOnceGranted() throws Exception {
		// An accepted invitation between Tom (6) and amy (1) makes them friends, which allows the
		// contact request but does not yet show the contact.
		server.store.addInvitation(6, 1, 1, "Hi Amy").acceptence = "a";
		MemberContact contact = new MemberContact();
		contact.setSkype("tom.skype");
		server.store.member(6).info.setContact(contact);
		View view = open(1, TOM);
		assertEquals(View.GONE, view.findViewById(R.id.txtViewContact).getVisibility());
		view.findViewById(R.id.btnContactPermission).performClick();
		ServerRule.waitFor(() -> view.findViewById(R.id.btnContactPermissionSent).getVisibility() == View.VISIBLE);
		// Index 1 because the friendship invitation is at index 0; contact requests are stored as
		// type 3.
		Store.Invitation request = server.store.invitations.get(1);
		assertEquals(3, request.type);

		// Accepting the request in the store and reopening the profile shows the contact, here the
		// skype id.
		request.acceptence = "a";
		View again = open(1, TOM);
		again.findViewById(R.id.txtViewContact).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("tom.skype", text(dialog.getWindow().getDecorView(), R.id.txtContactItemValue));
	}

	@Test
	public void messageOpensTheConversationWithTheMemberForVip() throws Exception {
		// A VIP viewer goes straight to the conversation, whose ConversationArgs carry Tom's id.
		open(2, TOM).findViewById(R.id.txtSendPm).performClick();
		Intent conversation = started();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals(6, ((ConversationArgs) conversation.getSerializableExtra(ConversationArgs.class.getName())).memberId);
	}

	@Test
	public void messageToAStrangerLeadsAnIncompleteNonVipMemberToPurchase() throws Exception {
		// Member 4, neither VIP nor complete, is sent to purchase instead of a conversation.
		open(4, TOM).findViewById(R.id.txtSendPm).performClick();
		assertEquals(PurchaseActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void blockedMemberStaysBlockedAfterARestartAndAbuseIsReported() throws Exception {
		open(1, TOM);
		shadowOf(activity).clickMenuItem(R.id.action_block);
		ServerRule.waitFor(() -> server.store.member(1).blocked.contains(6));
		// Finishing and reopening shows the blocked state is restored: the menu icon is the
		// enabled one, and a second click unblocks.
		activity.finish();

		open(1, TOM);
		assertEquals(R.drawable.ic_block_enabled, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.action_block).getIcon()).getCreatedFromResId());
		shadowOf(activity).clickMenuItem(R.id.action_block);
		ServerRule.waitFor(() -> server.store.member(1).blocked.isEmpty());

		shadowOf(activity).clickMenuItem(R.id.action_report_abuse);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinReportAbuse)).setSelection(3);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> !server.store.member(6).abuseReports.isEmpty());
		assertEquals(AbuseInfo.AbuseType.FRAUD, server.store.member(6).abuseReports.get(0).getType());
	}

	@Test
	public void profileActivityShowsTheMemberKeepsTheVisitAndInvitesAndMessagesThem() throws Exception {
		// Signs amy in without the home screen; the profile activity is then built directly from
		// an intent.
		server.signIn(1);
		// A Gson round trip copies the store's info, so the activity gets its own MemberInfo; the
		// id is set on the copy for the lookups below.
		MemberInfo tom = GsonHelper.GSON.fromJson(GsonHelper.GSON.toJson(server.store.member(6).info), MemberInfo.class);
		tom.setId(6);
		MemberProfileActivity screen = Robolectric.buildActivity(MemberProfileActivity.class,
				new Intent(globalState, MemberProfileActivity.class).putExtra("PARAM_MEMBER_INFO", tom)).setup().get();
		assertEquals("Tom", ((TextView) ((LinearLayout) screen.findViewById(R.id.linBasicInfo)).getChildAt(0)).getText().toString());
		assertEquals("Engineer and runner.", row(screen.findViewById(R.id.detailContainer), screen.getString(R.string.userBasicInfo_intro)));
		assertEquals("Tom", OpenHelperManager.getHelper(screen, DatabaseHelper.class).getMemberInfoDao().queryForId(6).getNickname());

		screen.findViewById(R.id.btnInviteAsFriend).performClick();
		ServerRule.waitFor(() -> !server.store.invitations.isEmpty());
		assertEquals(1, server.store.invitations.get(0).type);
		screen.findViewById(R.id.txtSendPm).performClick();
		Intent conversation = shadowOf(screen).getNextStartedActivity();
		assertEquals(6, ((ConversationArgs) conversation.getSerializableExtra(ConversationArgs.class.getName())).memberId);
	}

	@Test
	public void memberWithoutAGenderOpensInTheActivityAndTheFragment() throws Exception {
		// With no gender the gender row is empty, yet the member is still cached, and a fragment
		// opened from an entry still binds.
		server.store.member(6).info.getBasicInfo().setGender(null);
		server.signIn(1);
		MemberInfo tom = GsonHelper.GSON.fromJson(GsonHelper.GSON.toJson(server.store.member(6).info), MemberInfo.class);
		tom.setId(6);
		MemberProfileActivity screen = Robolectric.buildActivity(MemberProfileActivity.class,
				new Intent(globalState, MemberProfileActivity.class).putExtra("PARAM_MEMBER_INFO", tom)).setup().get();
		assertEquals("", row(screen.findViewById(R.id.detailContainer), screen.getString(R.string.userBasicInfo_gender)));
		assertEquals("Tom", OpenHelperManager.getHelper(screen, DatabaseHelper.class).getMemberInfoDao().queryForId(6).getNickname());

		assertEquals("Engineer and runner.", row(openEntry(1, 6), activity.getString(R.string.userBasicInfo_intro)));
	}
}

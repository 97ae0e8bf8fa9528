/*
 * Robolectric tests for the signed-in member's profile screen and the edit forms it opens, run
 * against the ServerRule store. openProfile() signs in and waits for the profile reply. open()
 * finds a form by its class in the profile menu and starts it with the intent the profile
 * produced. pick() answers a picker dialog, and click() presses a dialog button with the main
 * looper drained on both sides. Each test edits, saves and waits for a result toast, then reads
 * the server's MemberInfo through stored(), so results are checked on the server side and not only
 * on screen.
 */
package com.fm.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.fm.android.R;
import com.fm.android.WebActivity;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.MemberFormatter;
import com.fm.android.testing.ServerRule;
import com.fm.service.ChoiceItem;
import com.fm.service.IntRange;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberContact;
import com.fm.service.MemberFamily;
import com.fm.service.MemberInfo;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public ServerRule server = new ServerRule();

	ProfileActivity profile;

	/**
	 * Tests both read results from this object and set fields on it before opening a screen, and
	 * the later assertions show those changes take effect.
	 */
	MemberInfo stored(int memberId) {
		return server.store.member(memberId).info;
	}

	/** Signs the member in and opens my profile, once its reply is shown. */
	ProfileActivity openProfile(int memberId) throws Exception {
		server.signIn(memberId);
		profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Basic info being filled means the server reply has been applied, so menu statuses and
		// headings can be asserted right after.
		ServerRule.waitFor(() -> profile.memberInfo.getBasicInfo() != null);
		return profile;
	}

	/** Opens a form from my profile's menu, as the member does. */
	<T extends Activity> T open(int memberId, Class<T> form) throws Exception {
		openProfile(memberId);
		ListView menu = (ListView) profile.findViewById(R.id.profile_menu_list);
		for (int i = 0; i < profile.menuItems.size(); i++) {
			// The list's positions run one ahead of menuItems, so item i is clicked at position i
			// + 1.
			if (profile.menuItems.get(i).activityClass == form) {
				menu.performItemClick(null, i + 1, 0);
			}
		}
		// The profile only records the start; the form is built from that same intent, so whatever
		// extras it carried reach the form.
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(form.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(form, intent).setup().get();
	}

	/** The status a menu row shows, or null. */
	String status(int row) {
		// Builds a fresh row view on each call, with no convertView or parent, and returns the
		// text of the first visible status label.
		View view = profile.menuAdapter.getView(row, null, null);
		// Labels are checked in this order; a row showing none of them, such as the fourth in the
		// first test, gives null.
		for (int id : new int[] { R.id.txtStatusComplete, R.id.txtStatusIncomplete, R.id.txtStatusPending, R.id.txtStatusRejected }) {
			if (view.findViewById(id).getVisibility() == View.VISIBLE) {
				return text(view.findViewById(id));
			}
		}
		return null;
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Picks the items in a picker's dialog, confirming a multiple choice. */
	static void pick(TextView picker, int... items) {
		picker.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items) {
			shadowOf(dialog).clickOnItem(item);
		}
		// Only a dialog still showing after the item clicks gets OK, so pickers that close on
		// their own choice are not pressed twice; pick(relationshipView, 1, 3) ticks two items and
		// then confirms.
		if (dialog.isShowing()) {
			click(dialog, AlertDialog.BUTTON_POSITIVE);
		}
	}

	/** A dialog's button reports through the main looper. */
	static void click(AlertDialog dialog, int button) {
		// Idle on both sides: before, so work queued as the dialog appeared has run, and after, so
		// whatever the click posted has run before the caller asserts.
		idle();
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void save(Activity form) {
		// Saves through the options menu; the basic info and friend requirement forms are saved by
		// their txtSave view instead.
		shadowOf(form).clickMenuItem(R.id.action_save);
	}

	static void waitForToast(Activity form, int resId) throws Exception {
		// Matches the latest toast by text, so two saves in a row with the same outcome cannot be
		// told apart by this wait.
		ServerRule.waitFor(() -> form.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myProfileShowsTheMemberAndItsMenuOpensTheFormsAndHelp() throws Exception {
		// Member 2 has a complete profile and VIP in the store, as the badge and status assertions
		// show.
		openProfile(2);
		// The thumbnail arrives after the profile reply, so it is waited for before the photo view
		// is checked.
		ServerRule.waitFor(() -> profile.memberInfoDao.queryForId(2).getPhotoTb() != null);
		assertEquals("Bella", text(profile.headingContainer.getChildAt(0)));
		assertEquals("User ID : 2", text(profile.headingContainer.getChildAt(1)));
		assertEquals("2", text(profile.infoView));
		assertEquals(View.VISIBLE, profile.vipBadge.getVisibility());
		assertTrue(profile.photoView.getDrawable() != null);
		Class<?>[] forms = new Class<?>[profile.menuItems.size()];
		for (int i = 0; i < forms.length; i++) {
			forms[i] = profile.menuItems.get(i).activityClass;
		}
		// The menu's order is fixed by this list, and status() indexes rows by it: rows 0 to 2 are
		// basic info, friend requirements and photo.
		assertEquals(Arrays.asList(EditBasicInfoActivity.class, EditFriendReqActivity.class, UploadPhotoActivity.class,
				EditInterestActivity.class, EditWorkActivity.class, EditFamilyActivity.class, EditContactActivity.class,
				EditPrivacyActivity.class), Arrays.asList(forms));
		assertEquals("Completed", status(0));
		assertEquals("Completed", status(1));
		assertEquals("Completed", status(2));
		assertNull(status(3));

		shadowOf(profile).clickMenuItem(R.id.action_help);
		Intent help = shadowOf(profile).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://localhost:8765/m/staticpage/help", help.getStringExtra("URL"));
	}

	@Test
	public void basicInfoCompletesAnIncompleteProfile() throws Exception {
		// Member 4 starts with basic info and photo incomplete and no VIP.
		openProfile(4);
		assertEquals("Incomplete", status(0));
		assertEquals("Incomplete", status(2));
		assertEquals(View.GONE, profile.vipBadge.getVisibility());

		EditBasicInfoActivity form = open(4, EditBasicInfoActivity.class);
		assertEquals("Diana", form.nickNameInput.getText().toString());
		assertEquals("Female", text(form.genderView));
		// Picker indices are positions in each dialog's list: height item 3 is stored as 160 and
		// relationship items 1 and 3 as choices 2 and 4.
		pick(form.heightView, 3);
		pick(form.bodySizeView, 1);
		pick(form.highestEduView, 2);
		pick(form.drinkView, 0);
		pick(form.smokeView, 0);
		pick(form.relationshipView, 1, 3);
		// the districts follow the city
		assertEquals("Xitun", text(form.districtView));
		pick(form.cityView, 0);
		// A new city resets the district to Please select; district item 5 is then stored as
		// district 6.
		assertEquals("Please select", text(form.districtView));
		pick(form.districtView, 5);
		form.introInput.setText("Painter.");
		form.dobView.performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero based, so 1 is February, shown as 02.
		date.updateDate(1980, 1, 3);
		click(date, DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("1980 / 02 / 03", text(form.dobView));
		form.findViewById(R.id.txtSave).performClick();
		waitForToast(form, R.string.save_success);

		MemberBasicInfo basic = stored(4).getBasicInfo();
		assertEquals(160, (int) basic.getHeight());
		assertEquals(6, (int) basic.getLivingLocation().getDistrict());
		assertEquals(Arrays.asList(2, 4), ChoiceItem.toIntegerList(stored(4).getFriendReq().getRelationshipChoices()));
		Calendar dob = Calendar.getInstance();
		dob.setTime(basic.getDob());
		assertEquals(1980, dob.get(Calendar.YEAR));
		// Reopening the profile reloads from the server, so the status and the living location
		// heading reflect the save.
		openProfile(4);
		assertEquals("Completed", status(0));
		assertTrue(text(profile.headingContainer.getChildAt(2)).contains("Neihu"));
	}

	@Test
	public void basicInfoChecksItsFieldsAndShowsWhatTheServerRefuses() throws Exception {
		MemberBasicInfo basic = stored(1).getBasicInfo();
		// a height not in the list reads as none chosen
		basic.setHeight(147);
		// The other pickers get valid values so that their errors stay out of the check below.
		basic.setBodySize(2);
		basic.setHighestEdu(3);
		basic.setDrink(1);
		basic.setSmoke(1);
		// No birthday is stored, which the last step of this test relies on.
		basic.setDob(null);
		stored(1).getFriendReq().setRelationshipChoices(Arrays.asList(new ChoiceItem(1)));
		EditBasicInfoActivity form = open(1, EditBasicInfoActivity.class);
		assertEquals("Please select", text(form.heightView));
		assertEquals("Da'an", text(form.districtView));

		form.nickNameInput.setText("Amy_1");
		form.introInput.setText(" ");
		// The underscore breaks the nickname pattern and a lone space counts as empty; save()
		// returns false when the form's own checks fail.
		assertFalse(form.save());
		assertEquals(form.getString(R.string.nickName_regexp_message), form.nickNameInput.getError().toString());
		assertEquals(form.getString(R.string.please_fill_in), form.introInput.getError().toString());
		assertEquals("Required", form.heightView.getError().toString());

		// This nickname passes the pattern, but the server reports it taken: the error shows on
		// the field and in the error row, and the stored nickname stays Amy.
		form.nickNameInput.setText("bella");
		form.introInput.setText("Hi");
		pick(form.heightView, 4);
		// save() returns true once the form passes its checks, even though the server then
		// refuses.
		assertTrue(form.save());
		waitForToast(form, R.string.save_failed_due_to_error);
		assertEquals("This nickname is taken", form.nickNameInput.getError().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.tableRowError).getVisibility());
		assertEquals("Amy", stored(1).getBasicInfo().getNickName());

		// a birthday neither stored nor picked is not sent
		form.nickNameInput.setText("Amy");
		assertTrue(form.save());
		waitForToast(form, R.string.save_success);
		assertNull(stored(1).getBasicInfo().getDob());
	}

	@Test
	public void formsOpenBeforeTheProfileIsLoaded() throws Exception {
		// as after a restart: signed in, no profile cached
		server.signIn(1);
		for (Class<? extends Activity> form : Arrays.asList(EditFriendReqActivity.class, EditInterestActivity.class,
				EditWorkActivity.class, EditFamilyActivity.class, EditContactActivity.class, EditPrivacyActivity.class)) {
			// Each form must stay open without a cached profile instead of finishing at once.
			assertFalse(Robolectric.buildActivity(form).setup().get().isFinishing());
		}
	}

	@Test
	public void friendRequirementsKeepTheirRangesAndSave() throws Exception {
		// an age not in the list reads as no lower limit
		stored(1).getFriendReq().setAge(new IntRange(19, 40));
		EditFriendReqActivity form = open(1, EditFriendReqActivity.class);
		// the rows' generated ids: relationship, smoke, drink, then the age's from and to
		assertEquals("18", text(form.findViewById(6003)));
		// From shows 18 because 19 is not an option, while 40 is one and is kept.
		assertEquals("40", text(form.findViewById(6004)));
		// The fourth row of the form table holds the age range bar.
		View age = ((ViewGroup) form.findViewById(R.id.tableForm)).getChildAt(3);
		((RangeBar) age.findViewById(R.id.rangeBar)).setThumbIndices(1, 3);
		pick(form.relationshipView, 2);
		pick(form.smokeView, 0);
		pick(form.drinkView, 2);
		form.findViewById(R.id.txtSave).performClick();
		waitForToast(form, R.string.save_success);

		assertEquals(20, (int) stored(1).getFriendReq().getAge().getFrom());
		assertEquals(30, (int) stored(1).getFriendReq().getAge().getTo());
		// Drink item 2 is stored as 3, and gender, which is not edited, stays 1.
		assertEquals(3, (int) stored(1).getFriendReq().getDrink());
		assertEquals(1, (int) stored(1).getFriendReq().getGender());
	}

	@Test
	public void interestsSave() throws Exception {
		EditInterestActivity form = open(1, EditInterestActivity.class);
		pick(form.petView, 1, 2);
		// Items 1 and 2 read as Cats and Fish, joined by a comma, and are stored as choices 2 and
		// 3.
		assertEquals("Cats,Fish", text(form.petView));
		save(form);
		waitForToast(form, R.string.save_success);
		assertEquals(Arrays.asList(2, 3), ChoiceItem.toIntegerList(stored(1).getInterest().getPetChoices()));
	}

	@Test
	public void familySavesAndKeepsTheReligionOfTheBasicInfo() throws Exception {
		stored(1).setFamily(new MemberFamily());
		// Religion set on the stored family must still be 2 after the form saves the marital
		// status, whose item 1 is stored as 2.
		stored(1).getFamily().setReligion(2);
		EditFamilyActivity form = open(1, EditFamilyActivity.class);
		pick(form.maritalStatusView, 1);
		save(form);
		waitForToast(form, R.string.save_success);
		assertEquals(2, (int) stored(1).getFamily().getMaritalStatus());
		assertEquals(2, (int) stored(1).getFamily().getReligion());
	}

	@Test
	public void workSaves() throws Exception {
		EditWorkActivity form = open(1, EditWorkActivity.class);
		pick(form.shiftView, 3);
		save(form);
		waitForToast(form, R.string.save_success);
		// Shift item 3 is stored as 4.
		assertEquals(4, (int) stored(1).getWork().getShift());
	}

	@Test
	public void privacySaves() throws Exception {
		EditPrivacyActivity form = open(1, EditPrivacyActivity.class);
		assertTrue(form.chkAllowNowProfileFI.isChecked());
		// Radio button ids 1 and 2 are the visibility options; checking 2 stores that the profile
		// needs permission.
		assertEquals(1, form.profileVisibility.getCheckedRadioButtonId());
		form.profileVisibility.check(2);
		// Ticking this box stores isAllowFreeFI as false, the inverse of the box.
		form.chkNotAllowFreeFI.setChecked(true);
		save(form);
		waitForToast(form, R.string.save_success);
		assertTrue(stored(1).isProfileNeedPermission());
		assertFalse(stored(1).isAllowFreeFI());
	}

	@Test
	public void contactsAreAddedWithATypeCheckRemovedAndSaved() throws Exception {
		EditContactActivity form = open(1, EditContactActivity.class);
		add(form, ContactType.Email, "amy at home");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first value fails the type check for an email, so the dialog stays open with an
		// error on the value field until a valid value is entered and OK is pressed again.
		assertTrue(dialog.isShowing());
		TextView value = (TextView) dialog.findViewById(R.id.txtContactValue);
		assertEquals(form.getString(R.string.invalid_contact_type), value.getError().toString());
		value.setText("amy@example.com");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		add(form, ContactType.Skype, "amy.s");
		// Added contacts stay local until saved, which the not-saved notice shows.
		assertEquals(View.VISIBLE, form.findViewById(R.id.txtNotSavedYet).getVisibility());
		ListView list = (ListView) form.findViewById(R.id.contact_item_list);
		// Removing row 1, the second contact added, before saving means the server gets no value
		// for it.
		form.contactAdapter.getView(1, null, list).findViewById(R.id.imgRemove).performClick();
		assertEquals(1, form.contactAdapter.getCount());
		save(form);
		waitForToast(form, R.string.save_success);
		// A successful save hides the notice again.
		assertEquals(View.GONE, form.findViewById(R.id.txtNotSavedYet).getVisibility());
		assertEquals("amy@example.com", stored(1).getContact().getEmail());
		assertNull(stored(1).getContact().getSkype());
	}

	@Test
	public void contactDialogWithEveryTypeListedAddsNothing() throws Exception {
		stored(1).setContact(new MemberContact());
		for (ContactType type : ContactType.values()) {
			// Every contact type gets a value, so the add dialog has no type left to offer.
			MemberFormatter.setContactValue(stored(1).getContact(), type, "amy");
		}
		EditContactActivity form = open(1, EditContactActivity.class);
		// With a null type no spinner item is selected; the dialog stays showing and no row is
		// added.
		add(form, null, "amy");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(ContactType.values().length, form.contactAdapter.getCount());
	}

	/**
	 * Opens the add dialog, selects the spinner item that is identical to type, if any, fills the
	 * value and presses OK; callers check isShowing() to learn whether the entry was accepted.
	 */
	static void add(EditContactActivity form, ContactType type, String value) {
		form.findViewById(R.id.btnAddContact).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = (Spinner) dialog.findViewById(R.id.spinContactType);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i) == type) {
				spinner.setSelection(i);
			}
		}
		((TextView) dialog.findViewById(R.id.txtContactValue)).setText(value);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void leavingWithUnsavedChangesAsksWhetherToSave() throws Exception {
		EditWorkActivity form = open(1, EditWorkActivity.class);
		// the connection error dialog's button is not the form's
		form.onViewProfileFailure(null, 0, null, null, null);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// After the error dialog is dismissed, no progress dialog is left on the form.
		assertNull(form.progressDialog);

		pick(form.tripView, 1);
		// Back with unsaved changes asks first and does not finish; Negative then leaves without
		// saving, so the server still has no work.
		form.onBackPressed();
		assertFalse(form.isFinishing());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(form.isFinishing());
		assertNull(stored(1).getWork());

		form = open(1, EditWorkActivity.class);
		pick(form.tripView, 1);
		form.onBackPressed();
		// Positive saves first and finishes after; trip item 1 is stored as 2.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		waitForToast(form, R.string.save_success);
		assertTrue(form.isFinishing());
		assertEquals(2, (int) stored(1).getWork().getTrip());
	}

	@Test
	public void myProfileDropsAPhotoDeletedElsewhere() throws Exception {
		openProfile(1);
		ServerRule.waitFor(() -> profile.memberInfoDao.queryForId(1).getPhotoTb() != null);
		// The server loses the photo URLs while the app still holds a thumbnail; reopening must
		// drop that thumbnail and show the empty drawable.
		stored(1).setPhotoUrl(null);
		stored(1).setPhotoTbUrl(null);
		openProfile(1);
		assertNull(profile.memberInfoDao.queryForId(1).getPhotoTb());
		assertEquals(R.drawable.empty, shadowOf(profile.photoView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void profilePhotoIsPickedPreviewedUploadedAndDeleted() throws Exception {
		openProfile(1);
		ServerRule.waitFor(() -> profile.memberInfoDao.queryForId(1).getPhotoTb() != null);
		profile.photoView.performClick();
		// Clicking the photo starts the upload screen, built here from that intent.
		UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals("Completed", text(upload.findViewById(R.id.txtPhotoStatus)));

		upload.findViewById(R.id.txtMoreAboutUploadPhoto).performClick();
		assertEquals("http://localhost:8765/m/staticpage/aboutuploadphoto",
				shadowOf(upload).getNextStartedActivity().getStringExtra("URL"));

		upload.findViewById(R.id.btnSelect).performClick();
		// The picker's intent is answered with a 400 by 300 image, and confirming the preview
		// dialog uploads it.
		ServerRule.pickImage(upload, shadowOf(upload).getNextStartedActivityForResult().intent, 400, 300);
		// The old thumbnail URL is kept to detect when ImageCache's copy changes to the store's
		// new one.
		String old = stored(1).getPhotoTbUrl();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		ServerRule.waitFor(() -> !old.equals(ImageCache.getInstance().getMemberInfo().getPhotoTbUrl()));
		assertEquals(stored(1).getPhotoTbUrl(), ImageCache.getInstance().getMemberInfo().getPhotoTbUrl());

		upload.findViewById(R.id.btnDelete).performClick();
		// Delete clears the thumbnail both in the local row and in the store.
		ServerRule.waitFor(() -> upload.memberInfoDao.queryForId(1).getPhotoTb() == null);
		assertNull(stored(1).getPhotoTbUrl());
	}
}

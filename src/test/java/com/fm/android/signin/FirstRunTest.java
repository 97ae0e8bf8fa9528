/*
 * Robolectric tests of the first run after sign-in: a profile form that must be complete before it
 * saves, then a photo screen that uploads an account's photo or a picked image to the test server.
 * Each test signs a member in with SigninTest's static helpers. It drives views by clicks, polls
 * with ServerRule.waitFor until background replies reach the main looper, and then reads the
 * server store. The ServerRule field resets that store and the app's statics before each test, so
 * members and photos start seeded. pick and choose answer the dialogs the screens open.
 */
package com.fm.android.signin;

import static com.fm.android.signin.SigninTest.next;
import static com.fm.android.signin.SigninTest.signinScreen;
import static com.fm.android.signin.SigninTest.start;
import static com.fm.android.signin.SigninTest.type;
import static com.fm.android.testing.ServerRule.jpeg;
import static com.fm.android.testing.ServerRule.pickImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.InitConfigActivity;
import com.fm.android.InitUploadPhotoActivity;
import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.SignupActivity;
import com.fm.android.WebActivity;
import com.fm.android.cache.ImageCache;
import com.fm.android.testing.ServerRule;
import com.fm.service.MemberInfo;
import com.fm.standin.LocalAccount;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * JUnit runs this rule around each test; server.store is the reset store that the assertions
	 * read.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Picks the value row's first choice. */
	static void pick(Activity form, int row) {
		// The row's click must open a list AlertDialog; clicking item 0 of the latest alert dialog
		// takes its first choice.
		form.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void firstRunConfigIsStoredAndLeadsToTheFirstPhoto() throws Exception {
		// This member's first run is not done, so signing in starts the config form; start replays
		// that intent so the form gets the same extras.
		type(signinScreen(), "leo", "leo123");
		InitConfigActivity form = start(InitConfigActivity.class, next(InitConfigActivity.class));
		// the rows' views take ids from 6000 on: nickname, gender, birthday, city, wanted gender
		EditText nickName = (EditText) form.findViewById(6000);
		// This count is the baseline for the check after the failed save.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Saving with every row empty fails on the screen itself: the nickname field gets an error
		// and the shared error text is set.
		form.findViewById(R.id.txtSave).performClick();
		assertNotNull(nickName.getError());
		assertEquals("Please fill in the required fields.", ((TextView) form.findViewById(R.id.txtErrorMsg)).getText());
		// nothing sent: no progress shows
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		nickName.setText("Leon");
		pick(form, 6001);
		// The birthday row opens a DatePickerDialog rather than a list, so the date is set and
		// confirmed on it directly; DatePicker months count from 0, so 4 is May.
		form.findViewById(6002).performClick();
		DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dob.updateDate(1990, 4, 20);
		dob.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the confirmation posted to the main looper before the next rows are
		// picked.
		shadowOf(Looper.getMainLooper()).idle();
		pick(form, 6003);
		pick(form, 6004);
		form.findViewById(R.id.txtSave).performClick();
		// A complete save leads to the photo screen; only then is member 10's stored info checked
		// for the saved nickname, gender and first-run flag.
		next(InitUploadPhotoActivity.class);
		MemberInfo leo = server.store.member(10).info;
		assertTrue(leo.isAppInitConfigDone());
		assertEquals("Leon", leo.getBasicInfo().getNickName());
		assertNotNull(leo.getFriendReq().getGender());
	}

	/**
	 * Gives member 4 the Facebook token so the Facebook button signs that member straight in to
	 * the main screen, then opens the photo screen without a pick.
	 */
	InitUploadPhotoActivity photoScreenOfFacebookMember() throws Exception {
		server.store.member(4).account = LocalAccount.facebookToken();
		start(SignupActivity.class, null).findViewById(R.id.login_button).performClick();
		next(MainActivity.class);
		return start(InitUploadPhotoActivity.class, null);
	}

	@Test
	public void accountPhotoIsUploadedAndAwaitsApproval() throws Exception {
		InitUploadPhotoActivity screen = photoScreenOfFacebookMember();
		// The upload starts without a tap; the confirm button turning visible marks its end, and
		// the server then holds the photo as pending.
		ServerRule.waitFor(() -> screen.findViewById(R.id.btnConfirmAndDone).getVisibility() == View.VISIBLE);
		MemberInfo diana = server.store.member(4).info;
		assertEquals(MemberInfo.ApprovalStatus.PENDING, diana.getPhotoApprovalStatus());
		assertNotNull(((ImageView) screen.findViewById(R.id.imgProfilePhotoTb)).getDrawable());
		screen.findViewById(R.id.btnConfirmAndDone).performClick();
		next(MainActivity.class);
	}

	@Test
	public void googlePhotoComesOnceTheAccountIsChosenAgain() throws Exception {
		server.store.member(4).account = LocalAccount.googleToken();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		SigninTest.tapGoogle(start(SignupActivity.class, null));
		next(MainActivity.class);
		// Play services has forgotten the account: the photo screen's client asks for it
		LocalAccount.setGoogleAccountChosen(RuntimeEnvironment.getApplication(), false);
		InitUploadPhotoActivity screen = start(InitUploadPhotoActivity.class, null);
		// The screen starts an account chooser for a result; answering RESULT_OK with the
		// chooser's own intent, as tapGoogle does, lets the upload go on.
		ServerRule.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ServerRule.waitFor(() -> screen.findViewById(R.id.btnConfirmAndDone).getVisibility() == View.VISIBLE);
		assertNotNull(server.store.member(4).info.getPhotoUrl());
	}

	@Test
	public void rejectedUploadShowsTheErrors() throws Exception {
		// Serves a 120 by 150 JPEG as the Facebook photo, under the 200 pixel minimum on both
		// sides, so the server rejects it with two messages.
		server.store.photos.put("stub/facebook-photo.jpg", jpeg(120, 150));
		photoScreenOfFacebookMember();
		// ProgressDialog is an AlertDialog and shows first, so the wait skips it to reach the
		// error alert.
		ServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("The photo is 120 pixels wide; it needs at least 200.\n"
				+ "The photo is 150 pixels high; it needs at least 200.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The rejected photo leaves the member with no photo URL.
		assertNull(server.store.member(4).info.getPhotoUrl());
	}

	/** The member picks an image of that size; the preview dialog shows it. */
	static AlertDialog choose(InitUploadPhotoActivity screen, int width, int height) throws Exception {
		screen.findViewById(R.id.btnSelect).performClick();
		// Select starts the chooser for a result; the same intent is also taken off the
		// application's started-activity queue so a later next() does not find it.
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		pickImage(screen, chooser.intent, width, height);
		// Lets the activity handle the picked file and show its preview, which is then the latest
		// alert dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pickedImageIsPreviewedScaledAndUploaded() throws Exception {
		type(signinScreen(), "diana", "diana123");
		next(MainActivity.class);
		InitUploadPhotoActivity screen = start(InitUploadPhotoActivity.class, null);
		// A 150 by 300 image is too narrow: the preview shows its error and disables the positive
		// button, so only Cancel closes it.
		AlertDialog preview = choose(screen, 150, 300);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.txt_error).getVisibility());
		assertFalse(preview.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		preview.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// A 1000 by 900 image passes; its file is read back from the store by cutting the base URL
		// off the photo URL, and a height of 800 shows the app scaled it down before sending.
		choose(screen, 1000, 900).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> screen.findViewById(R.id.btnConfirmAndDone).getVisibility() == View.VISIBLE);
		String url = server.store.member(4).info.getPhotoUrl();
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.store.photos.get(url.substring(server.store.baseUrl.length()))));
		assertEquals(800, sent.getHeight());

		// The about link opens a web screen with the server's static page in its URL extra; Skip
		// now then leaves for the main screen.
		screen.findViewById(R.id.txtMoreAboutUploadPhoto).performClick();
		assertEquals("http://localhost:8765/m/staticpage/aboutuploadphoto", next(WebActivity.class).getStringExtra("URL"));
		screen.findViewById(R.id.btnSkipNow).performClick();
		next(MainActivity.class);
	}

	@Test
	public void uploadWithoutTheCachedProfileShowsThePhoto() throws Exception {
		type(signinScreen(), "diana", "diana123");
		next(MainActivity.class);
		InitUploadPhotoActivity screen = start(InitUploadPhotoActivity.class, null);
		// Waits until the screen's profile request has filled the image cache, then empties it, so
		// the upload must still show the photo without a cached profile.
		ServerRule.waitFor(() -> ImageCache.getInstance().getMemberInfo() != null);
		// as while the profile asked for has not come
		ImageCache.getInstance().setMemberInfo(null);
		choose(screen, 1000, 900).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> screen.findViewById(R.id.btnConfirmAndDone).getVisibility() == View.VISIBLE);
	}
}

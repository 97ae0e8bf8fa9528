/*
 * Runs an OrmLiteActivity subclass under Robolectric against ServerRule's in-process server and
 * store, checking sign-in, message sync, the local tables kept per signed-in member, error
 * reporting and the handling of a picked gallery image. SigninActivity's overrides only record
 * what happened (the response, a failure count, a sync flag). Each test polls those fields through
 * ServerRule.waitFor or ServerRule.sync before it asserts, because the requests finish
 * asynchronously. The opened and closed counters are shared by picked and the image test to check
 * that streams are cleaned up.
 */
package com.fm.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fm.android.R;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.testing.ServerRule;
import com.fm.service.SigninRequest;
import com.fm.service.SigninResponse;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrmLiteActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Test double that setUp builds; its callbacks record outcomes in plain fields that the tests
	 * poll.
	 */
	public static class SigninActivity extends OrmLiteActivity {
		SigninResponse response;
		int failures;
		boolean synced;

		@Override
		public void onSigninSuccess(SigninResponse response) {
			// The login is saved before response is assigned, so once a test sees a non-null
			// response, amy's member id is already stored for the counts and tables read later.
			globalState.saveLogin("amy", response.getId(), getHelper());
			this.response = response;
		}

		@Override
		public void onSigninFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
			// Calling super keeps the base failure reporting, the toast and dialog asserted below;
			// the counter is bumped after it, so waiting on failures also waits for that
			// reporting.
			super.onSigninFailure(statusCode, headers, throwable, errorResponse);
			failures++;
		}

		@Override
		void handlePersonalMessages(List<PersonalMessageEntry> newPmdList) {
			// Only records that a sync delivered messages; the superclass method is not called.
			synced = true;
		}
	}

	SigninActivity activity;

	@Before
	public void setUp() {
		// setup() drives the activity through create, start and resume, so it is live before any
		// request is sent.
		activity = Robolectric.buildActivity(SigninActivity.class).setup().get();
	}

	@Test
	public void unreadCountsAndTablesOfTheSignedInMember() throws Exception {
		activity.signin(new SigninRequest("amy", "amy123"));
		// Sign-in completes off the test thread, so the test polls until onSigninSuccess has
		// stored the response.
		ServerRule.waitFor(() -> activity.response != null);
		server.store.addMessage(2, 1, "Hi Amy");
		server.store.addMessage(2, 1, "Still there?");
		server.store.addMessage(6, 1, "Hello");
		server.store.addMessage(1, 2, "Hi Bella");
		server.store.addInvitation(6, 1, 1, "Coffee?");
		server.store.addInvitation(7, 1, 1, "Tea?").acceptence = "a";
		// Only handlePersonalMessages sets the flag, so this condition holds once this activity
		// has received the synced messages.
		ServerRule.sync(() -> activity.synced);
		// what amy sent and the invitation she accepted count as read
		assertEquals(3, activity.getNewPmCount());
		// Two of amy's three unread messages come from member 2.
		assertEquals(2, activity.getNewPmCountForMember(2));
		assertEquals(1, activity.getNewFriendInviteCount());

		// the same member keeps her data, another member starts empty
		activity.globalState.saveLogin("amy", 1, activity.getHelper());
		// Four rows: the three messages to amy plus the one she sent to member 2.
		assertEquals(4, activity.personalMessageDao.countOf());
		activity.globalState.saveLogin("bella", 2, activity.getHelper());
		assertEquals(0, activity.personalMessageDao.countOf());
		assertEquals(0, activity.friendInvitationDao.countOf());
		assertEquals(0, activity.memberInfoDao.countOf());
	}

	@Test
	public void serverErrorShowsToastAndUnreachableServerTheDialogOnce() throws Exception {
		// A null password makes the store's sign-in fail with a server response; that failure is
		// reported by a toast and shows no dialog.
		server.store.byUsername("amy").password = null;
		activity.signin(new SigninRequest("amy", "amy123"));
		ServerRule.waitFor(() -> activity.failures == 1);
		assertEquals(activity.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		server.stop();
		// With the server stopped, two more sign-ins fail as unreachable, bringing failures to 3;
		// both together show one dialog and add no toast.
		activity.signin(new SigninRequest("amy", "amy123"));
		activity.signin(new SigninRequest("amy", "amy123"));
		ServerRule.waitFor(() -> activity.failures == 3);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/**
	 * Counts of the streams that the picked supplier opened and closed, over all picks in a test.
	 */
	int opened, closed;

	/** A gallery's image: each read opens a new stream of these bytes. */
	Intent picked(String name, byte[] bytes) {
		// Each read of the uri calls the supplier, which bumps opened and returns a stream whose
		// close bumps closed; equal counts mean every opened stream was closed.
		Uri uri = Uri.parse("content://gallery/" + name);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			opened++;
			return new ByteArrayInputStream(bytes) {
				@Override
				public void close() {
					closed++;
				}
			};
		});
		return new Intent().setData(uri);
	}

	@Test
	public void pickedImageIsPreviewedWithItsStreamsClosedAndAnUnreadableOneIsDropped() throws Exception {
		// the gallery knows the path column but has no row for the image
		ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// A cursor that has the data column but zero rows.
				return new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			}
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// Request code 1 with RESULT_OK and a 400 by 300 JPEG is expected to leave the preview
		// dialog open.
		activity.onActivityResult(1, Activity.RESULT_OK, picked("1", ServerRule.jpeg(400, 300)));
		assertTrue(activity.photoDialog.isShowing());
		assertEquals(opened, closed);

		// Dismissed first, so the isShowing check below reflects only the second pick.
		activity.photoDialog.dismiss();
		// as a device's decoder, which gives no bitmap for bytes it cannot read
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		activity.onActivityResult(1, Activity.RESULT_OK, picked("2", "not an image".getBytes()));
		assertFalse(activity.photoDialog.isShowing());
	}
}

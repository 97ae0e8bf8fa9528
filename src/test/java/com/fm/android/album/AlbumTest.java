/*
 * Robolectric tests of the photo album: a member's own album reached from the home link, another
 * member's album reached from their profile, and the full-screen viewer that a thumbnail opens.
 * Helpers put JPEGs into the server store, sign in, open the album and poll until the grid's
 * adapter holds the expected items with their thumbnail bytes loaded. The activity, grid and
 * viewerIntent fields are shared between helpers, so they must be called in order: ownAlbum or
 * thumbnails before item and tap, and tap before a viewer's result is handed back. Gestures are
 * synthetic MotionEvents dispatched straight to views.
 */
package com.fm.android.album;

import static com.fm.android.testing.ServerRule.jpeg;
import static com.fm.android.testing.ServerRule.pickImage;
import static com.fm.android.testing.ServerRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.member.FullScreenViewActivity;
import com.fm.android.member.MemberImageInfo;
import com.fm.android.member.HomeFragment;
import com.fm.android.member.MemberProfileFragment;
import com.fm.android.member.PhotoAlbumFragment;
import com.fm.android.member.TouchImageView;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The own album from the home's link, a member's album from their profile, and the full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * Set by ownAlbum or directly by a test; tap reads it to find the intent the grid started.
	 */
	MainActivity activity;
	/**
	 * Replaced on each thumbnails call, so item and tap always read the most recently awaited
	 * grid.
	 */
	GridView grid;
	/**
	 * Kept so that receiveResult can pair the viewer's result with the request that launched it.
	 */
	Intent viewerIntent;

	/**
	 * Appends count 400 by 300 JPEGs to the member's stored album; calling it again for the same
	 * id adds more, which is how the quota test reaches 10.
	 */
	Store.Member withPhotos(int id, int count) throws Exception {
		Store.Member m = server.store.member(id);
		for (int i = 0; i < count; i++) {
			server.store.putAlbumPhoto(m, jpeg(400, 300));
		}
		return m;
	}

	/** Signs amy in and opens her album from the home's link, once its thumbnails are in. */
	Store.Member ownAlbum(int photos) throws Exception {
		Store.Member amy = withPhotos(1, photos);
		activity = server.openHome(1);
		activity.findViewById(R.id.txtPhotoAlbum).performClick();
		thumbnails(shown(activity, PhotoAlbumFragment.class), photos);
		return amy;
	}

	/**
	 * Polls until the adapter holds exactly count items and, when count is above zero, the last
	 * item has thumbnail bytes, so the images are loaded and not just listed; with count 0 only
	 * the size is checked.
	 */
	void thumbnails(PhotoAlbumFragment album, int count) throws Exception {
		grid = (GridView) album.getView().findViewById(R.id.container);
		ServerRule.waitFor(() -> grid.getAdapter().getCount() == count && (count == 0 || item(count - 1).getThumbnailBytes() != null));
	}

	MemberImageInfo item(int position) {
		return (MemberImageInfo) grid.getAdapter().getItem(position);
	}

	/** Taps the thumbnail and opens the viewer it starts. */
	FullScreenViewActivity tap(int position) {
		// A null view still reaches the grid's item listener with the position; the viewer is
		// started for a result, so it is read with getNextStartedActivityForResult.
		grid.performItemClick(null, position, position);
		viewerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FullScreenViewActivity.class, viewerIntent).setup().get();
	}

	View page(FullScreenViewActivity viewer, Store.Member m, int position) {
		// Pages are found by the tag matching their photo's URL taken from the store, so this
		// relies on the viewer keeping the store's order.
		return viewer.findViewById(R.id.pager).findViewWithTag(server.store.album(m).get(position).getUrl());
	}

	/**
	 * Pairs of floats become pointers in order, so four values give two pointers with ids 0 and 1;
	 * the down time is 0, the event time is the given time, and the source is marked as the
	 * touchscreen.
	 */
	static MotionEvent touch(long time, int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** A finger drawn across the view halfway down, from x0 to x1. */
	static void drag(View view, float x0, float x1) {
		// Ten moves 20 ms apart spread the distance evenly; for example, 490 to 10 moves 48 px per
		// step, and the up at 220 ms ends the drag.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, x0, y));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(touch(i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y));
		}
		view.dispatchTouchEvent(touch(220, MotionEvent.ACTION_UP, x1, y));
	}

	/** Two fingers spread apart across the view's middle. */
	static void pinch(View view) {
		// The second finger goes down at 10 ms as pointer index 1, shifted into the action's index
		// bits; each of the ten moves pushes both fingers 9 px further out, widening their gap
		// from 180 to 360 px before the second and then the first finger lift.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, x, y - 90));
		view.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				x, y - 90, x, y + 90));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(touch(10 + i * 20, MotionEvent.ACTION_MOVE, x, y - 90 - i * 9, x, y + 90 + i * 9));
		}
		view.dispatchTouchEvent(touch(300, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				x, y - 180, x, y + 180));
		view.dispatchTouchEvent(touch(310, MotionEvent.ACTION_UP, x, y - 180));
	}

	@Test
	public void viewerOpensAtTheTappedPhotoAndSwipesOnlyWhileNotZoomed() throws Exception {
		Store.Member amy = ownAlbum(3);
		// The grid keeps the store's order, so position 2 carries the third stored photo's
		// thumbnail URL.
		assertEquals(server.store.album(amy).get(2).getTbUrl(), item(2).getTbUrl());
		FullScreenViewActivity viewer = tap(1);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// A right-to-left drag moves from the tapped photo at 1 to the photo at 2.
		drag(pager, pager.getWidth() - 10, 10);
		assertEquals(2, pager.getCurrentItem());
		TouchImageView image = (TouchImageView) page(viewer, amy, 2).findViewById(R.id.imgDisplay);
		// Waits until the page shows the full 400 px wide photo, so the pinch acts on the loaded
		// bitmap.
		ServerRule.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 400);

		pinch(image);
		// Once the scale is above 1.1, a left-to-right drag must leave the pager on 2 instead of
		// moving back to 1.
		assertTrue(image.getSaveScale() > 1.1f);
		drag(pager, 10, pager.getWidth() - 10);
		assertEquals(2, pager.getCurrentItem());
	}

	/** The member picks an image through the chooser the album's add item opens. */
	AlertDialog choose() throws Exception {
		// The add item must be handled and must start a picker for a result; pickImage answers it
		// with a 1000 by 900 image, and idling the main looper lets the confirm dialog appear
		// before it is returned.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_picture));
		pickImage(activity, shadowOf(activity).getNextStartedActivityForResult().intent, 1000, 900);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void addedPhotoShowsFirstInTheGrid() throws Exception {
		Store.Member amy = ownAlbum(1);
		// After confirming, the upload makes the stored album hold 2 photos, and the new one comes
		// first in both the store and the grid.
		choose().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> server.store.album(amy).size() == 2);
		thumbnails(shown(activity, PhotoAlbumFragment.class), 2);
		assertEquals(server.store.album(amy).get(0).getUrl(), item(0).getUrl());

		// home, then the album again: the new photo stays
		activity.onBackPressed();
		// Reopened from home, the album must still list 2 photos with the new one first.
		shown(activity, HomeFragment.class);
		activity.findViewById(R.id.txtPhotoAlbum).performClick();
		thumbnails(shown(activity, PhotoAlbumFragment.class), 2);
		assertEquals(server.store.album(amy).get(0).getUrl(), item(0).getUrl());
	}

	@Test
	public void addingStopsAtTheQuotaAndARejectionShowsTheErrors() throws Exception {
		Store.Member amy = ownAlbum(9);
		// The grid has loaded 9 photos, and a tenth is then added only in the store, so the server
		// refuses the upload with its full-album message while the grid stays at 9.
		withPhotos(1, 1);
		choose().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> "The album is full: it holds 10 photos.".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(9, grid.getAdapter().getCount());

		// With one photo removed the store holds 9, so this upload succeeds and the grid reaches
		// 10; the add item then shows a limit message instead of starting the picker, so no
		// started activity is found.
		server.store.album(amy).remove(0);
		choose().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> grid.getAdapter().getCount() == 10);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_picture));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("You can upload at most 10 photos.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void descriptionIsEditedAndPhotoDeletedInTheViewerAndTheAlbumFollows() throws Exception {
		Store.Member amy = ownAlbum(2);
		FullScreenViewActivity viewer = tap(0);
		String kept = server.store.album(amy).get(1).getUrl();
		shadowOf(viewer).clickMenuItem(R.id.action_edit_desc);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) edit.findViewById(R.id.txtDescription);
		// A 101-character text is refused inside the dialog: the field gets an error and the
		// dialog stays open.
		text.setText(new String(new char[101]).replace('\0', 'x'));
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(text.getError());
		assertTrue(edit.isShowing());
		// The surrounding spaces are trimmed before saving, so both the store and the viewer's
		// page read "At the beach".
		text.setText(" At the beach ");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> "At the beach".equals(server.store.album(amy).get(0).getDescription()));
		assertEquals("At the beach", ((TextView) page(viewer, amy, 0).findViewById(R.id.txtDescription)).getText().toString());

		shadowOf(viewer).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerRule.waitFor(() -> ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount() == 1);
		assertEquals(1, server.store.album(amy).size());
		viewer.onBackPressed();
		// Back finishes the viewer with its result, which is passed to the main activity by hand;
		// the grid and the cached member info must both drop to the kept second photo.
		shadowOf(activity).receiveResult(viewerIntent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(kept, item(0).getUrl());
		assertEquals(kept, ImageCache.getInstance().getMemberInfo().getAlbums().get(0).getImages().get(0).getUrl());
		assertEquals(1, ImageCache.getInstance().getMemberInfo().getAlbums().get(0).getImages().size());
	}

	static void delete(FullScreenViewActivity viewer) {
		shadowOf(viewer).clickMenuItem(R.id.action_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void deleteConfirmedTwiceRemovesThePhotoOnceAndTheLastDeleteClosesTheViewer() throws Exception {
		Store.Member amy = ownAlbum(2);
		String first = server.store.album(amy).get(0).getUrl(), second = server.store.album(amy).get(1).getUrl();
		// Starts on the second photo, so the first delete removes it and the viewer moves to the
		// first.
		FullScreenViewActivity viewer = tap(1);
		// the second confirm comes before the first delete's reply
		delete(viewer);
		delete(viewer);
		// Two confirms on one photo still leave one page, because the pager count only drops from
		// 2 to 1.
		ServerRule.waitFor(() -> ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount() == 1);
		// Deleting the last photo finishes the viewer, and its DeletedList holds each removed URL
		// once, in deletion order: second, then first.
		delete(viewer);
		ServerRule.waitFor(viewer::isFinishing);
		assertEquals(Arrays.asList(second, first), shadowOf(viewer).getResultIntent().getSerializableExtra("DeletedList"));
		assertTrue(server.store.album(amy).isEmpty());
		// no photo is left to describe
		shadowOf(viewer).clickMenuItem(R.id.action_edit_desc);
		shadowOf(Looper.getMainLooper()).idle();
		// The edit item then leaves no dialog showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void membersAlbumFromTheirProfileOffersNoAddEditOrDelete() throws Exception {
		// Member 7's album of 2 photos, viewed by member 1.
		withPhotos(7, 2);
		activity = server.openHome(1);
		activity.showMemberProfile(new MemberInfoEntry(7));
		View profile = shown(activity, MemberProfileFragment.class).getView();
		// Advancing the main looper 200 ms lets the profile's delayed work run before the album
		// container is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ServerRule.waitFor(() -> profile.findViewById(R.id.albumContainer).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.btnAlbumMore).performClick();
		thumbnails(shown(activity, PhotoAlbumFragment.class), 2);
		// Another member's grid has no add item, and the viewer it opens offers neither delete nor
		// edit.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add_picture));

		FullScreenViewActivity viewer = tap(1);
		assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_delete));
		assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.action_edit_desc));

		// back to the profile: its new view is bound again
		activity.onBackPressed();
		View again = shown(activity, MemberProfileFragment.class).getView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		ServerRule.waitFor(() -> again.findViewById(R.id.albumContainer).getVisibility() == View.VISIBLE);
		// The profile restored by back must show its album again with the progress bar gone, so
		// loading completed for the new view.
		assertEquals(View.GONE, again.findViewById(R.id.progressBar).getVisibility());
	}
}

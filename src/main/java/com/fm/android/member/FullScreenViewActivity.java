/*
 * Pages through member photos at full screen, downloading each photo's bytes only when its page is
 * shown. Unless opened read-only, it lets the user edit descriptions and delete photos. Downloads
 * are tracked by URL in pendingLoads; arriving bytes are stored in the photo's MemberImageInfo and
 * drawn into the page tagged with that URL. Deleted keys are collected and returned to the caller
 * in the result intent on finish.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.display.BitmapUtils;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.service.PhotoAPIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FullScreenViewActivity extends OrmLiteActivity {

	private FullscreenImageAdapter pagerAdapter;
	private ViewPager viewPager;
	ArrayList<MemberImageInfo> photoList;
	boolean readOnly;
	public static final String TAG = FullScreenViewActivity.class
			.getSimpleName();
	private ContextHolder contextHolder;
	/**
	 * Maps each URL to the photo whose download is in flight; an entry exists from the request
	 * until its bytes arrive.
	 */
	Map<String, MemberImageInfo> pendingLoads;
	/**
	 * Keys of the photos deleted here, returned under DeletedList.
	 */
	ArrayList<String> deletedIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		Intent resultIntent = getIntent();
		photoList = (ArrayList<MemberImageInfo>) resultIntent
				.getSerializableExtra("PARAM_IMAGE_INFO_ITEMS");
		viewPager = (ViewPager) findViewById(R.id.pager);
		contextHolder = new ContextHolder(this.getApplicationContext());
		// Missing extras default to the first page and to read-only mode.
		int position = resultIntent.getIntExtra("position", 0);
		readOnly = resultIntent.getBooleanExtra("readonly", true);

		pagerAdapter = new FullscreenImageAdapter(this, photoList);
		viewPager.setAdapter(pagerAdapter);
		// The page is set before the listener is attached, so no selection event fires for it. The
		// loadPhotoAt call at the end covers the first page, after pendingLoads exists.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				loadPhotoAt(position);
			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
		});

		getActionBar().hide();
		pendingLoads = new HashMap<String, MemberImageInfo>();
		loadPhotoAt(position);

	}

	void loadPhotoAt(int position) {
		// Out-of-range positions and photos that already have bytes are skipped. A URL already in
		// pendingLoads is not requested again, so swiping back and forth starts one download per
		// photo.
		if (position < photoList.size()) {
			MemberImageInfo info = photoList.get(position);
			if (info.getImageBytes() == null) {
				if (pendingLoads.get(info.getUrl()) == null) {
					loadPhotoUrl(info.getUrl());
					pendingLoads.put(info.getUrl(), info);
				}
			}
		}
	}

	@Override
	public void onPhotoUrlSuccess(String url, byte[] result) {
		super.onPhotoUrlSuccess(url, result);
		// Only URLs requested through loadPhotoAt are handled. The entry is the object taken from
		// photoList, so the bytes stay with that photo.
		if (pendingLoads.get(url) != null) {
			MemberImageInfo ii = pendingLoads.get(url);
			ii.setImageBytes(result);
			pagerAdapter.notifyDataSetChanged();
			// If the page is currently built, it is found by its URL tag, and its image is
			// replaced with a screen-sized decode.
			View view = viewPager.findViewWithTag(url);
			if (view != null) {
				TouchImageView imgDisplay = (TouchImageView) view
						.findViewById(R.id.imgDisplay);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				// Get screen-sized version of this photo:
				//
				imgDisplay.setImageBitmap(BitmapUtils.decodeScreenSized(getActivity(), ii.getImageBytes()));

				imgDisplay.invalidate();
			}
			// Once the entry is removed, loadPhotoAt finds the bytes set and does not fetch again.
			pendingLoads.remove(url);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The edit and delete items exist only in editable mode.
		if (!readOnly) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.full_screen_view_image_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (readOnly)
			return super.onOptionsItemSelected(item);

		final MemberImageInfo ii;
		// ii is null when the current index is past the adapter's end; both actions then do
		// nothing but still report the item as handled.
		if (viewPager.getCurrentItem() < pagerAdapter.getCount()) {
			ii = pagerAdapter.getItem(viewPager.getCurrentItem());
		} else {
			ii = null;
		}

		switch (item.getItemId()) {
		case R.id.action_edit_desc:
			// Like deletion, editing needs an existing photo.
			if (ii != null) {
				AlertDialog dialog = createEditDescDialog(ii);
				dialog.show();
			}
			result = true;
			break;
		case R.id.action_delete:
			if (ii != null) {
				AlertDialog confirmDialog;
				// Deletion waits for confirmation, then sends the photo's URL and id. The page is
				// removed only when onDeletePhotoSuccess reports back.
				confirmDialog = new AlertDialog.Builder(this).setNegativeButton(R.string.cancel, null).setMessage(
						getString(R.string.confirm_delete_photo)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deletePhoto(ii.getUrl(), ii.getId());
							}
						}).create();
				confirmDialog.show();
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void deletePhoto(String uuid, long photoId) {
		deleteMorePhoto(uuid, photoId);
	}

	@Override
	public void onDeletePhotoSuccess(long photoId, String photoKey,
			PhotoAPIResponse response) {
		super.onDeletePhotoSuccess(photoId, photoKey, response);
		// removeImage returns the position to show next, or -1 for a key removed already (a
		// delete confirmed twice). With no photos left the activity closes and returns the deleted
		// keys.
		int nextPosition = this.pagerAdapter.removeImage(viewPager, photoKey);
		if (nextPosition == -1)
			return;
		deletedIds.add(photoKey);
		if (pagerAdapter.getCount() == 0) {
			finish();
		} else {
			// loadPhotoAt is also called directly, and its pending-URL check prevents a second
			// download if the page change triggers it too.
			viewPager.setCurrentItem(nextPosition);
			loadPhotoAt(nextPosition);
			
		}
	}

	/**
	 * Sends the change through updateMorePhotoDescription, then updates the visible page's
	 * description, found by its URL tag, and makes it visible even if it was hidden.
	 */
	public void updateDescription(String uuid, long photoId,
			String newDescription) {
		updateMorePhotoDescription(uuid, photoId, newDescription);
		View view = viewPager.findViewWithTag(uuid);
		if (view != null) {
			TextView desc = (TextView) view.findViewById(R.id.txtDescription);
			desc.setText(newDescription);
			desc.setVisibility(View.VISIBLE);
			desc.invalidate();
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Both the back key and deleting the last photo end here, so the deleted keys go back with
		// RESULT_OK; inside a parent activity, the result is set on the parent instead.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("DeletedList", deletedIds);
		if (this.getParent() == null) {
			setResult(Activity.RESULT_OK, resultIntent);
		} else {
			this.getParent().setResult(Activity.RESULT_OK, resultIntent);
		}
		super.finish();

	}

	public AlertDialog createEditDescDialog(final MemberImageInfo photo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the custom layout:
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.edit_photo_desc_dialog,
				null);
		builder.setTitle(R.string.edit_image_desc)
				.setView(layout)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							// These placeholder listeners make the dialog create both buttons; the
							// positive one is replaced in onShow.
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

		final AlertDialog dialog = builder.create();
		// The positive button's listener is replaced on show so that the
		// dialog stays open when the description is invalid.
		//
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface shownDialog) {
				final TextView textView = (TextView) layout
						.findViewById(R.id.txtDescription);
				// The field is refilled from the photo each time the dialog is shown.
				textView.setText(photo.getDescription());
				Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Get new value:
						//
						String newValue = StringUtils.trim(textView.getText()
								.toString());
						// The limit counts characters after trimming. With 101 characters the
						// dialog stays open with an error; with 100, the text is saved to the
						// photo and sent, and the dialog is dismissed.
						if (newValue.length() > 100) {
							textView.setError(getString(R.string.edit_image_desc_error));
						} else {
							photo.setDescription(newValue);
							updateDescription(photo.getUrl(), photo.getId(),
									newValue);

							// Next, dismiss the dialog box:
							//
							dialog.dismiss();
						}

					}
				});

			}
		});
		return dialog;
	}

}

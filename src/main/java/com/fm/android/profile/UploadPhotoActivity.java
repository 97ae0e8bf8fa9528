/*
 * Screen for viewing, replacing and deleting the member's profile thumbnail. onStart loads or
 * creates the member's stored row, shows its thumbnail and delete button, and sets a status label
 * from the cached MemberInfo. deletePhoto posts a delete request and, on success, clears the
 * stored thumbnail. The overridden callbacks handle thumbnail and photo downloads by updating the
 * cached MemberInfo, the row and the image view. An upload success loads the new thumbnail URL, a
 * rejection shows the server's errors, and detected faces lead to an upload carrying the face
 * count.
 */
package com.fm.android.profile;

import org.apache.commons.lang3.StringUtils;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.WebActivity;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.net.ApiClient;
import com.fm.service.MemberInfo;
import com.fm.service.PhotoAPIRequest;
import com.fm.service.PhotoAPIResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class UploadPhotoActivity extends OrmLiteActivity {
	static final String TAG = UploadPhotoActivity.class.getSimpleName();

	/**
	 * Shared converter for request and response JSON, with dates in this fixed pattern.
	 */
	public static final Gson gson = new GsonBuilder().setDateFormat("yyyyMMdd'T'HH:mm:ss.SSSZ")
			.create();

	MemberInfo memberInfo;
	ImageView photoView;
	MemberInfoEntry memberEntry;
	private View selectButton;
	private View deleteButton;
	private View cancelButton;
	private TextView moreInfoView;
	Bitmap photoBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen is tracked under the path "/UploadPhotoActivity".
		globalState.trackScreen("/"+ UploadPhotoActivity.class.getSimpleName());

		Log.i(TAG, "instacne created");
		setContentView(R.layout.upload_photo);
		selectButton = findViewById(R.id.btnSelect);
		cancelButton = findViewById(R.id.btnCancel);
		deleteButton = findViewById(R.id.btnDelete);
		moreInfoView = (TextView) findViewById(R.id.txtMoreAboutUploadPhoto);

		photoView = (ImageView) findViewById(R.id.imgProfilePhotoTb);
		ImageCache.getInstance();

		selectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openImageChooser();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		moreInfoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(UploadPhotoActivity.this, WebActivity.class);
				// The help page URL is the server base string with this relative path appended.
				intent.putExtra("URL", getString(R.string.server_base_url)
						+ "m/staticpage/aboutuploadphoto");
				UploadPhotoActivity.this.startActivity(intent);
			}
		});
	}

	@Override protected void onStart() {
		super.onStart();
		// retrieve user from database
		Integer id = ImageCache.getInstance().getMemberId();
		// createIfNotExists inserts a row for this id only when none exists. refresh then loads
		// the stored fields into memberEntry, replacing the constructor values.
		memberEntry = new MemberInfoEntry(id, null, 0);
		memberInfoDao.createIfNotExists(memberEntry);
		memberInfoDao.refresh(memberEntry);

		// Stays "incomplete" unless the cached MemberInfo has a thumbnail URL.
		int labelText = R.string.incomplete;

		if (memberEntry != null && memberEntry.getPhotoTb() != null) {
			// Stored bytes are decoded and given rounded corners before display.
			Bitmap b = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(
					memberEntry.getPhotoTb(), 0, memberEntry.getPhotoTb().length));
			photoView.setImageBitmap(b);
			photoView.postInvalidate();

			Log.d(TAG, "Photo exist.");
			// The delete listener is attached and the button shown only when a stored thumbnail
			// exists; otherwise the button is hidden.
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deletePhoto();
					Toast.makeText(getActivity(), "delete photo", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		memberInfo = ImageCache.getInstance().getMemberInfo();
		// No cached info or no thumbnail URL gives incomplete. An approved photo gives completed.
		// Otherwise the photo is pending, and the delete button is hidden even when a stored
		// thumbnail exists.
		if (memberInfo == null || StringUtils.isEmpty(memberInfo.getPhotoTbUrl())) {
			labelText = R.string.incomplete;
		} else {
			if (memberInfo.isPhotoApproved()) {
				labelText = R.string.completed;
			} else {
				deleteButton.setVisibility(View.GONE);
				labelText = R.string.pending_approval;

			}
		}
		((TextView) findViewById(R.id.txtPhotoStatus)).setText(labelText);
	}

	private void deletePhoto() {
		PhotoAPIRequest req = new PhotoAPIRequest(PhotoAPIRequest.Action.DELETE);
		String jsonParam = gson.toJson(req);

		// Indeterminate and not cancelable; both response handlers dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, "", "in progress", true);

		ApiClient.getDefaultInstance().asyncPostJson(this, "json/uploadPhotoService", jsonParam,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String value) {
						// A null body skips the toasts but still dismisses the progress dialog.
						if (value != null) {
							PhotoAPIResponse response = gson.fromJson(value, PhotoAPIResponse.class);
							// Checking the value of isSuccess() of
							// PhotoAPIResponse object
							if (response != null && response.isSuccess()) {
								Toast.makeText(getApplicationContext(), "Delete Success",
										Toast.LENGTH_SHORT).show();
								// Clears the stored thumbnail and URL and writes the row. The
								// image view and delete button keep their current state until
								// onStart runs again.
								memberEntry.setPhotoTb(null);
								memberEntry.setPhotoTbUrl(null);
								memberInfoDao.update(memberEntry);
							} else {
								// With no parsed response, a generic failure text is shown;
								// otherwise the server's reason is shown.
								String reason = response != null ? response.getReason() : "Delete Failed";
								Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT)
										.show();
							}
						}
						progressDialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error,
							String content) {
						Toast.makeText(getApplicationContext(), "Delete Failed", Toast.LENGTH_SHORT)
								.show();
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onThumbnailSuccess(MemberInfo m, byte[] photoBytes) {

		// Compares references, so thumbnails for any other MemberInfo object are ignored.
		if (m == memberInfo) {
			if (photoBytes != null) {
				// The cache object, the row and the database all get the new bytes before the
				// image is redrawn.
				memberInfo.setPhotoTb(photoBytes);
				memberEntry.setPhotoTbUrl(memberInfo.getPhotoTbUrl());
				memberEntry.setPhotoTb(photoBytes);
				memberInfoDao.update(memberEntry);

				Bitmap b = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(
						memberInfo.getPhotoTb(), 0, memberInfo.getPhotoTb().length));
				photoView.setImageBitmap(b);
				photoView.postInvalidate();
				fadeInViews(photoView);
			} else {
				// A null download leaves the stored thumbnail and the view unchanged.
				Toast.makeText(getActivity(), "unable to get photo", Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void onUploadPhotoSuccess(Bitmap localPhotoBitmap, PhotoAPIResponse resp) {
		super.onUploadPhotoSuccess(localPhotoBitmap, resp);
		// Runs only for a response with a non-blank photo URL, and then loads its thumbnail URL.
		if(resp != null && StringUtils.isNotBlank(resp.getPhotoUrl())){
			Log.d(TAG, String.format("update photo after upload success"));
			loadPhotoUrl(resp.getPhotoTbUrl());
		}	
	}

	@Override
	public void onUploadPhotoReject(Bitmap localPhotoBitmap, PhotoAPIResponse resp) {
		// Errors are joined with newlines, for example ["a", "b"] gives "a\nb". A null error list
		// gives an empty message.
		String msg = "";
		if (resp.getErrors() != null) {
			int i = 0;
			for (String s : resp.getErrors()) {
				if (i > 0) {
					msg += "\n";
				}
				msg += s;
				i++;
			}
		}
		showComplaint(msg);
	}

	@Override
	public void onPhotoUrlSuccess(String photoUrl, byte[] photobytes) {
		super.onPhotoUrlSuccess(photoUrl, photobytes);

		// Both the shared cached MemberInfo and memberEntry are updated. Here memberEntry changes
		// only in memory, whereas onThumbnailSuccess also writes it through the DAO.
		ImageCache cache = ImageCache.getInstance();
		// This local shadows the field and must be non-null in the cache.
		MemberInfo memberInfo = cache.getMemberInfo();
		memberInfo.setPhotoTb(photobytes);
		memberInfo.setPhotoTbUrl(photoUrl);
		Log.d(TAG, String.format("update photo success"));

		memberEntry.setPhotoTbUrl(photoUrl);
		memberEntry.setPhotoTb(photobytes);
		byte[] thumbnail = cache.getMemberInfo().getPhotoTb();
		if (thumbnail != null) {
			Bitmap b = BitmapUtils.decodeBytes(thumbnail);
			photoView.setImageBitmap(b);
			photoView.postInvalidate();
		}
	}

	@Override
	public void onFacesDetected(Bitmap bitmap, Matrix matrix, FaceDetector.Face[] faces) {
		
		if(bitmap != null){
			// faceCount is -1 when no face array is given, which differs from 0 faces found.
			int faceCount = faces == null ? -1 : faces.length;
			Log.d(TAG, "onChooseLocalPhotoResult: faceCount = " + faceCount);
			
			// Uploads only when a bitmap is present; a null bitmap does nothing.
			uploadPhoto(bitmap, matrix, faceCount);
		}
	}

}

/*
 * Completes a photo request for the owning MemberFragment. It closes the fragment's progress
 * dialog, then routes the result by which field is set. A non-null bitmap means a new upload.
 * Otherwise a non-null photoId means a change to an existing photo, identified together with
 * photoKey.
 */
package com.fm.android.framework;

import android.graphics.Bitmap;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.Response;

import org.apache.http.Header;

final public class UploadCallback extends ErrorAwareResponseHandler {
	final MemberFragment owner;

	Bitmap bitmap; // could be null, if updating photo description
	Long photoId; // could be null, if uploading a new photo
	String photoKey;
	
	// Constructor
	//
	public UploadCallback(MemberFragment owner, Class respClass, Bitmap bitmap) {
		super(respClass);
		this.owner = owner;
		this.bitmap = bitmap;
		// The constructor always starts in upload mode, so the update path needs photoId and
		// photoKey assigned on the fields before the reply arrives.
		this.photoId = null;
	}

	@Override
	public void handleResponse(Response response) {
		// The dialog is closed first on every path, rejections included, so it cannot stay on
		// screen.
		if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
		if (response.isSuccess()) {
			if (this.bitmap != null) {
				owner.onUploadSuccess(bitmap, (PhotoAPIResponse) response);
			} else if(this.photoId != null) {
				owner.onPhotoApiSuccess(this.photoId, this.photoKey, (PhotoAPIResponse) response);
			}
			else assert(false);
		} else {
			if (this.bitmap != null) {
				owner.onUploadReject(bitmap, (PhotoAPIResponse) response);
			} else if(this.photoId != null) {
				owner.onPhotoApiReject(this.photoId, this.photoKey, (PhotoAPIResponse) response);
			}
			else assert(false);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable t,
			String errMsg) {
		if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
		}
		if (this.bitmap != null) {
			owner.onUploadFailure(statusCode, headers, t, errMsg);
		} else if(this.photoId != null) {
			// failures of photo updates are not reported
		}
		else assert(false);
	}

}

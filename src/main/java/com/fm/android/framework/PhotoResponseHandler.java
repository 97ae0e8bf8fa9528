/*
 * Finishes a photo add, description update or delete request. The constructor used fixes which
 * action the handler reports, and each reply or failure first closes the activity's progress
 * dialog and then calls the matching hook. Only ADD consults isSuccess; the other actions report
 * success for any parsed reply, and a DELETE failure calls nothing after closing the dialog.
 */
package com.fm.android.framework;

import android.graphics.Bitmap;

import com.fm.android.display.ErrorAwareResponseHandler;
import com.fm.service.PhotoAPIRequest.Action;
import com.fm.service.PhotoAPIResponse;
import com.fm.service.Response;

import org.apache.http.Header;

public final  class PhotoResponseHandler  extends ErrorAwareResponseHandler {
	final OrmLiteActivity activity;
	/**
	 * Set only for ADD, so the upload hooks receive the image that was sent.
	 */
	Bitmap bitmap;
	/**
	 * photoId and filename are set for DELETE and UPDATE_DESC and passed back to their hooks.
	 */
	Long photoId;
	String filename;
	Action action;
	
	public PhotoResponseHandler(OrmLiteActivity activity,
			Class responseClass, Bitmap bitmap) {
		super(responseClass);
		this.activity = activity;
		this.bitmap = bitmap;
		this.photoId = null;
		this.action = Action.ADD;
	}
	
	public PhotoResponseHandler(OrmLiteActivity activity,
			Class responseClass, Long photoId, String filename) {
		super(responseClass);
		this.activity = activity;
		this.bitmap = null;
		this.photoId = photoId;
		this.filename = filename;
		this.action = Action.DELETE;
	}
	
	/**
	 * The description argument is not kept; only the id and filename reach the hooks.
	 */
	public PhotoResponseHandler(OrmLiteActivity activity,
			Class responseClass, Long photoId, String filename, String description) {
		super(responseClass);
		this.activity = activity;
		this.bitmap = null;
		this.photoId = photoId;
		this.filename = filename;
		this.action = Action.UPDATE_DESC;
	}


	@Override
	public void handleResponse(final Response r) {
    	// The dialog is closed before dispatching so it is gone whatever the outcome.
    	if(activity.progressDialog != null 
    			&& activity.progressDialog.isShowing()) {
    		activity.progressDialog.dismiss();
    	}
		switch(action) {
		case ADD:
			if (r.isSuccess()) {
				activity.onUploadPhotoSuccess(this.bitmap, (PhotoAPIResponse)r);
			} else {
				activity.onUploadPhotoReject(this.bitmap, (PhotoAPIResponse)r);
			}
			break;
		case UPDATE_DESC:
			activity.onUpdatePhotoDescSuccess(this.photoId, this.filename, (PhotoAPIResponse)r);
			break;
		case DELETE:
			activity.onDeletePhotoSuccess(this.photoId, this.filename, (PhotoAPIResponse)r);
			break;
		// Not reachable through these constructors, since each one sets one of the three handled
		// actions.
		default:
			assert(false);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
    	if(activity.progressDialog != null 
    			&& activity.progressDialog.isShowing()) {
    		activity.progressDialog.dismiss();
    	}
		switch(action) {
		case ADD:
			activity.onUploadFailure(statusCode, headers, error, content);
			break;
		case UPDATE_DESC:
			activity.onUpdatePhotoDescFailure(statusCode, headers, error, content);
			break;
		case DELETE:
			break;
		default:
			assert(false);
		}
    }
}

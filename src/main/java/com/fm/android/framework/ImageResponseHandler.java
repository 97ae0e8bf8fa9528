package com.fm.android.framework;

import android.util.Log;

import com.fm.service.MemberInfo;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

/**
 * Binary download handler that accepts only the given MIME types. Which activity callback receives
 * the bytes depends on the constructor used.
 */
public class ImageResponseHandler extends BinaryHttpResponseHandler {

	final OrmLiteActivity activity;
    MemberInfo memberInfo;
    boolean isThumbnail;
    String imageUrl;

	public ImageResponseHandler(OrmLiteActivity activity, String[] allowedTypes) {
		super(allowedTypes);
		this.activity = activity;
	}

    /**
     * Member image download. Accepts only the activity's PNG and JPEG types.
     */
    public ImageResponseHandler(OrmLiteActivity activity, MemberInfo memberInfo, boolean isThumbnail) {
    	this(activity, activity.imageMimeTypes);
        this.memberInfo = memberInfo;
        this.isThumbnail = isThumbnail;
    }
    
    /**
     * Image download by URL. Accepts only the activity's PNG and JPEG types.
     */
    public ImageResponseHandler(OrmLiteActivity activity, String imageUrl) {
    	this(activity, activity.imageMimeTypes);
        this.imageUrl = imageUrl;
    }

    @Override
    public void onSuccess(byte[] imageBytes) {
    	Log.d(OrmLiteActivity.TAG, String.format("ImageResponseHandler.onSuccess()"));
        // A MemberInfo marks a member image, and isThumbnail picks the thumbnail callback over
        // the photo callback. Otherwise the bytes are delivered with imageUrl.
        if (memberInfo != null) {
	        if (isThumbnail) {
	        	activity.onThumbnailSuccess(memberInfo, imageBytes);
	        }
	        else {
		        activity.onPhotoSuccess(memberInfo, imageBytes);
	        }
        }
        else {
        	activity.onPhotoUrlSuccess(imageUrl, imageBytes);
        }
    }

    /**
     * Failures are only logged. No callback reaches the activity.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
    	Log.d(OrmLiteActivity.TAG, String.format("ImageResponseHandler.onFailure()"));
    }
}

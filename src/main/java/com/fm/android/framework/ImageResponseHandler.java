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
    boolean isProfileView;
    String imageKey;

	public ImageResponseHandler(OrmLiteActivity activity, String[] allowedTypes) {
		super(allowedTypes);
		this.activity = activity;
	}

    /**
     * Member image download. Accepts only the activity's PNG and JPEG types.
     */
    public ImageResponseHandler(OrmLiteActivity activity, MemberInfo memberInfo, boolean isProfileView) {
    	this(activity, activity.imageMimeTypes);
        this.memberInfo = memberInfo;
        this.isProfileView = isProfileView;
    }
    
    /**
     * Image download keyed by imageKey. Accepts only the activity's PNG and JPEG types.
     */
    public ImageResponseHandler(OrmLiteActivity activity, String imageKey) {
    	this(activity, activity.imageMimeTypes);
        this.imageKey = imageKey;
    }

    @Override
    public void onSuccess(byte[] imageBytes) {
    	Log.d(OrmLiteActivity.TAG, String.format("ImageResponseHandler.onSuccess()"));
        // A MemberInfo marks a member image, and isProfileView picks the thumbnail callback over
        // the photo callback. Otherwise the bytes are delivered under imageKey.
        if (memberInfo != null) {
	        if (isProfileView) {
	        	activity.onThumbnailSuccess(memberInfo, imageBytes);
	        }
	        else {
		        activity.onPhotoSuccess(memberInfo, imageBytes);
	        }
        }
        else {
        	activity.onPhotoUrlSuccess(imageKey, imageBytes);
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

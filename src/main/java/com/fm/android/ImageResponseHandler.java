/*
 * Receives the image bytes for one member and routes them to GlobalState: as a thumbnail when
 * primary is true, and as a full photo otherwise. The second constructor fills in the accepted
 * content types from globalState.imageMimeTypes. Failures are only logged.
 */
package com.fm.android;

import android.util.Log;

import com.fm.service.MemberInfo;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

public class ImageResponseHandler extends BinaryHttpResponseHandler {
	
	final GlobalState globalState;
	MemberInfo member;
	boolean primary;

	/**
	 * Built this way, member stays null and primary stays false, so a success goes to
	 * onPhotoLoaded with a null member.
	 */
	public ImageResponseHandler(GlobalState globalState, String[] allowedContentTypes) {
		super(allowedContentTypes);
		this.globalState = globalState;
	}

	public ImageResponseHandler(GlobalState globalState, MemberInfo member, boolean primary) {
		this(globalState, globalState.imageMimeTypes);
		this.member = member;
		this.primary = primary;
	}

	@Override
	public void onSuccess(byte[] binaryData) {
		
		Log.d(GlobalState.logTag,
				String.format("ImageResponseHandler.onSuccess()"));
		
		if (primary) {
			globalState.onThumbnailLoaded(member, binaryData);
		} else {
			globalState.onPhotoLoaded(member, binaryData);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
		Log.d(GlobalState.logTag,
				String.format("ImageResponseHandler.onFailure()"));
	}
}

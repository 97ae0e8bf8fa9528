package com.fm.android.framework;

import android.util.Log;

import com.fm.service.MemberInfo;
import com.loopj.android.http.BinaryHttpResponseHandler;

import org.apache.http.Header;

/**
 * Hands downloaded image bytes to the owning fragment. The constructor decides which fragment
 * method receives them: member photo, thumbnail, or photo by URL.
 */
public class PhotoCallback extends BinaryHttpResponseHandler {
	// Save a reference to the containing fragment
    //
    final MemberFragment owner;
    
    // On which photo does this callback operate? 
    // -- Normally the MemberInfo
    // -- But can be a URL for other member's thumbnails, etc.
    //
    MemberInfo memberInfo;
    String imageUrl;
    
    // Constructors
    //
    public PhotoCallback (MemberFragment owner, String[] imageMimeTypes) {
		super(imageMimeTypes);
		this.owner = owner;	   	
    }
    
    public PhotoCallback (MemberFragment owner, MemberInfo mi, boolean isThumbnail) {
    	// Downloads accept the MIME types the fragment lists.
    	this(owner, owner.imageMimeTypes);
   		memberInfo = mi;  
    	this.isThumbnail = isThumbnail;
    }
    
    boolean isThumbnail;
  
    public PhotoCallback (MemberFragment owner, String imageUrl) {
    	this(owner, owner.imageMimeTypes);
    	this.imageUrl = imageUrl;
    }
    
    // Override the onSuccess() method to hand the image bytes of the HTTP response to the fragment

    @Override
    public void onSuccess(byte[] fileData) {
    	Log.d(MemberFragment.TAG, String.format("ImageResponseHandler.onSuccess()"));
    	// A set memberInfo takes priority over imageUrl, so the URL path is used only with the URL
    	// constructor. isThumbnail then picks the thumbnail handler over the photo handler.
    	if (memberInfo != null) {
    		if (isThumbnail) {
                	owner.onThumbnailSuccess(memberInfo, fileData);
    		} else {
    		owner.onPhotoBytesLoaded(memberInfo, fileData);
    		}
    	} else {
    		owner.onUrlPhotoLoaded(imageUrl, fileData);
    	}
    }

    // Override the onFailure() method to be notified of failures

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error, String content) {
    	// Failures are only logged; the fragment is never notified.
    	Log.d(MemberFragment.TAG, String.format("ImageResponseHandler.onFailure()"));
    }
}

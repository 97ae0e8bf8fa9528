/*
 * Shows one member photo full screen, from raw image bytes passed in the launching intent or, when
 * those are absent, from the URL of a passed image-info item, which is fetched and handed to
 * onPhotoUrlSuccess. Intent extras are read in onCreate, the view is bound and display starts in
 * onResume, and the decoded bitmaps are recycled in onDestroy.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.display.BitmapUtils;
import com.fm.android.framework.OrmLiteActivity;

public class PhotoViewerActivity extends OrmLiteActivity{
	static final String tag = PhotoViewerActivity.class.getSimpleName();

	ImageView imageView;
	Bitmap originalBitmap;
	Bitmap photoBitmap;
	byte[] imageBytes;
	MemberImageInfo imageInfoItem;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.photo_viewer_activity);
		Intent startIntent = getIntent();
		imageBytes=(byte[])
				startIntent.getSerializableExtra("IMAGE_BYTE_ARRAY");
		// The image-info item is read only when no byte array was passed, so the bytes win if both
		// extras are present.
		if(imageBytes==null){
			Log.d(tag, String.format("onCreate() imageByte == null "));
			imageInfoItem=(MemberImageInfo) startIntent
					.getSerializableExtra("IMAGE_INFO_ITEM");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view is looked up here rather than in onCreate, so displayImage must not run before
		// the first onResume.
		imageView = (ImageView) findViewById(R.id.image);
		if (imageBytes != null) {
			Log.d(tag, String.format("imageByte != null"));
			displayImage(imageBytes);
		}
		else if (imageInfoItem != null 
				&& StringUtils.isNotEmpty(imageInfoItem.getUrl())){
			loadPhotoUrl(imageInfoItem.getUrl());
			Log.d(tag, String.format("getPhoto() , url = %s",
					imageInfoItem.getUrl()));
		}
	}

	@Override
	public void onPhotoUrlSuccess(String url, byte[] imageBytes){
		super.onPhotoUrlSuccess(url, imageBytes);
		displayImage(imageBytes);
		Toast.makeText(this, "onPhotoSuccess", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Decodes a screen-sized bitmap and keeps it in photoBitmap so onDestroy can recycle it.
	 */
	public void displayImage(byte[] imageBytes){
		photoBitmap=BitmapUtils.decodeScreenSized(getActivity(), imageBytes);
		imageView.setImageBitmap(photoBitmap);
		imageView.setVisibility(View.VISIBLE);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (originalBitmap != null) {
			originalBitmap.recycle();
		}
		if (photoBitmap != null){
			photoBitmap.recycle();
		}
	}
}

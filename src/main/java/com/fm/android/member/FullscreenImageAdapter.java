/*
 * Pages through a list of member images full screen inside a ViewPager, one page per image. Each
 * page is a freshly inflated layout with a zoomable image and an optional caption, and that layout
 * is itself the key object the pager tracks. removeImage deletes an image by URL and re-attaches
 * the adapter so the pager rebuilds its pages.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm.android.R;

import java.util.ArrayList;

public class FullscreenImageAdapter extends PagerAdapter {

	private Activity activity;
	/**
	 * Shared with the caller and changed in place by removeImage.
	 */
	private ArrayList<MemberImageInfo> images;
	private LayoutInflater inflater;
	
	// constructor
	public FullscreenImageAdapter(Activity activity,
			ArrayList<MemberImageInfo> images) {
		this.activity = activity;
		this.images = images;
	}
	
	/**
	 * Returns null past the end of the list instead of throwing.
	 */
	public MemberImageInfo getItem(int index) {
		if(index < images.size())
			return images.get(index);
		else
			return null;
	}

	@Override
	public int getCount() {
		return this.images.size();
	}

	boolean initialized = false;
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page layout itself, so a view matches its key only by
		// identity.
		return view == ((RelativeLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
				false);

		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		TextView description = (TextView) viewLayout.findViewById(R.id.txtDescription);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		MemberImageInfo image = images.get(position);
		byte[] data = image.getImageBytes();
		// Prefers the full image, falls back to the thumbnail, and shows a placeholder drawable
		// when neither is loaded.
		if(data == null)
			data = image.getThumbnailBytes();
		if(data == null) {
			Drawable d = activity.getResources().getDrawable(R.drawable.empty);
			imgDisplay.setImageDrawable(d);
		}
		else {
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			imgDisplay.setImageBitmap(bmp);
		}
		
    	if(StringUtils.isBlank(image.getDescription())) {
    		description.setVisibility(View.GONE);
    	}
    	else {
    		description.setVisibility(View.VISIBLE);
    		description.setText(image.getDescription());
    	}
		
    	// Each new page makes the action bar visible.
    	ActionBar actionbar = activity.getActionBar();
    	actionbar.show();
		
		((ViewPager) container).addView(viewLayout);
		// The URL tag lets a page be looked up with findViewWithTag.
		viewLayout.setTag(image.getUrl());
		
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}

	public int removeImage(ViewPager pager, String url) {
		View viewLayout = pager.findViewWithTag(url);
		// Stays -1 when no image has the URL, and that is what the caller gets back.
		int index = -1;
		for(int i = 0; i < images.size(); ++i) {
			if(StringUtils.equals(url, images.get(i).getUrl())) {
				index = i;
				break;
			}
		}
		if(index != -1) {
			// Detaching before the removal and re-attaching afterwards makes the pager drop and
			// re-create its pages for the shorter list.
			pager.setAdapter(null);
			images.remove(index);
			pager.setAdapter(this);
		}
		return index;
	}
}

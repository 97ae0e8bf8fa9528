package com.fm.android.framework;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fm.android.R;
import com.fm.android.member.FullscreenImageAdapter;
import com.fm.android.member.MemberImageInfo;
import com.fm.android.member.TouchImageView;

/**
 * ViewPager that lets swipes change pages only while the current image is not zoomed in.
 */
public class FullScreenViewPager extends ViewPager {

	public FullScreenViewPager(Context context) {
		super(context);
	}
	
	public FullScreenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// 현재 선택된 이미지 view의 크기를 체크하여 원본 사이즈(Default Scale)일 때만 true를 반환하는 메소드
	private boolean isImageAtDefaultScale(){

		// FullScreenViewPager에서 활성화된 View 중에 현재 선택된 View를 얻어온다.
		if (this.getAdapter() instanceof FullscreenImageAdapter){
			
			Log.v("FSViewPager", String.format("instanceof FullScreenImageAdapter"));
			
			int curr_page = this.getCurrentItem();
			
			MemberImageInfo iiw = ((FullscreenImageAdapter)(this.getAdapter())).getItem(curr_page);
			if ( iiw != null && iiw.getUrl() != null ){
				
				Log.v("FSViewPager", String.format("iiw != null && iiw.getUrl() != null"));
				
				// Pages are found by a tag equal to the item URL. If no view has that tag, this
				// returns false and paging stays blocked.
				View view = this.findViewWithTag(iiw.getUrl());
				
				if (view != null){
					
					TouchImageView imgDisplay = (TouchImageView)view.findViewById(R.id.imgDisplay);
					if (imgDisplay != null){

						Log.v("FSViewPager", String.format("TouchImageView != null"));
						// A scale up to 1.1 still counts as the default size.
						if(imgDisplay.getSaveScale() <= 1.1f)
						{
							Log.v("FSViewPager", String.format("return true"));
							return true;
						}
						else
						{
							Log.d("FSViewPager", String.format("return false"));
							return false;
						}
						
					}
					
				}
				

			}
		}

		// Any failed lookup disables swiping rather than allowing it.
		return false;
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Log.d("FSViewPager", String.format("onInterceptTouchEvent"));
		// 현재 선택된 이미지 View가 기본 사이즈일 때만 Touch 이벤트를 처리할 수 있도록 한다.
		if(isImageAtDefaultScale())
			return super.onInterceptTouchEvent(event);
		
		// Not intercepting leaves the gesture to the zoomed image so it can pan.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("FSViewPager", String.format("onTouchEvent"));
		// 현재 선택된 이미지 View가 기본 사이즈일 때만 Touch 이벤트를 처리할 수 있도록 한다.
		if(isImageAtDefaultScale())
			return super.onTouchEvent(event);
		
		return false;
		
	}

}

/*
 * Image view that picks one of three drawables by its ItemState. setResId supplies the drawable
 * ids and setState picks one; both redraw right away.
 */
package com.fm.android.member;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatusButtonView extends ImageView {

	public StatusButtonView(Context context) {
		super(context);
	}

	public StatusButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StatusButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * New views start disabled.
	 */
	ItemState state = ItemState.DISABLED;

	/**
	 * Until setResId is called, all three ids are 0.
	 */
	private int enabledResId;
	private int disabledResId;
	private int usedResId;

	public void setResId(int enabledResId, int disabledResId, int usedResId) {
		this.enabledResId = enabledResId;
		this.disabledResId = disabledResId;
		this.usedResId = usedResId;

		updateImage();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

	public void setState(ItemState state) {
		this.state = state;

		updateImage();
		
	}

	public void updateImage() {

		// Defaults to the disabled image if the state matches no case.
		int resId = disabledResId;
		switch (state) {
		case ENABLED:
			resId = enabledResId;
			break;
		case DISABLED:
			resId = disabledResId;
			break;
		case USED:
			resId = usedResId;
			break;
		}
		
		this.setImageDrawable(getResources().getDrawable(resId));

		// postInvalidate asks for a redraw and may be called from any thread.
		postInvalidate();
	}
	

}

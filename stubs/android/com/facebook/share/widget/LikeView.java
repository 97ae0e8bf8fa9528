package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Part of the Facebook SDK stand-in (see com.facebook.FacebookSdk): a plain view, since there is no
 * Facebook to like a page on.
 */
public class LikeView extends View {
	public enum ObjectType {
		PAGE
	}

	public enum Style {
		BUTTON
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
	}

	public void setLikeViewStyle(Style likeViewStyle) {
	}
}

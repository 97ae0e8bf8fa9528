package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Part of the Google Play services stand-in (see Plus): the +1 button is a plain view, since there
 * is no +1 service to count or take a +1.
 */
public class PlusOneButton extends View {
	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode) {
	}

	public void setAnnotation(int annotation) {
	}

	public void setSize(int size) {
	}
}

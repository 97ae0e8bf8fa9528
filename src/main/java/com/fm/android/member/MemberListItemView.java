/*
 * Subclasses TextView with only the three standard view constructors, so it can be built in code
 * or inflated from XML.
 */
package com.fm.android.member;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MemberListItemView extends TextView {

	public MemberListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MemberListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemberListItemView(Context context) {
		super(context);
	}

}

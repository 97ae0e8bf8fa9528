/*
 * Holds an Android Context that is passed in at construction.
 */
package com.fm.android.member;

import android.content.Context;

public class ContextHolder {
	private Context context;
	
	public ContextHolder(Context context) {
		this.context = context;
	}
}

package com.fm.android;

import android.view.View;

/**
 * Forwards clicks to the listener given to Icon.setOnClickListener; the view passed on is the Icon
 * itself.
 */
class Icon$1 implements View.OnClickListener {

	Icon$1(final Icon icon, final View.OnClickListener listener) {
		this.icon = icon;
		this.listener = listener;
	}

	final Icon icon;
	final View.OnClickListener listener;

	@Override
	public void onClick(View view) {
		listener.onClick(view);
	}

}

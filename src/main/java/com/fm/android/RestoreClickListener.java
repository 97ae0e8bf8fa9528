package com.fm.android;

import android.view.View;

class RestoreClickListener implements View.OnClickListener {

	final IconSelector owner;
	final Icon icon;
	
	/**
	 * On the first click it only swaps in the shared selection listener and selects nothing.
	 */
	RestoreClickListener(IconSelector owner, Icon icon) {
		this.owner = owner;
		this.icon = icon;
	}
	
	@Override
	public void onClick(View v) {
		icon.setOnClickListener(owner.selectionListener);
		return;
	}

}

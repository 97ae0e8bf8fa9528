package com.fm.android;

import android.view.View;

class RestoreClickListener implements View.OnClickListener {

	final IconSelector owner;
	final Icon icon;
	
	/**
	 * On the first click it swaps in the shared selection listener and passes the click on to it.
	 */
	RestoreClickListener(IconSelector owner, Icon icon) {
		this.owner = owner;
		this.icon = icon;
	}
	
	@Override
	public void onClick(View v) {
		icon.setOnClickListener(owner.selectionListener);
		owner.selectionListener.onClick(v);
		return;
	}

}

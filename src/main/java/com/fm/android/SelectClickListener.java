/*
 * Shared click handler that marks as selected only the icon whose id matches the clicked view. It
 * then forwards the click to the owner's external listener, which must be non-null by then.
 */
package com.fm.android;

import android.view.View;

class SelectClickListener implements View.OnClickListener {

	final IconSelector owner;
	
	SelectClickListener(IconSelector owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		for (Icon icon : owner.icons) {
			icon.setSelected(icon.getId() == v.getId());
			icon.postInvalidate();
		}
		owner.externalClickListener.onClick(v);
		return;
	}
}

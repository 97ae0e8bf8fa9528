package com.fm.android;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

// Keeps a group of icons of which only the clicked one is shown as selected.
public class IconSelector {
	View.OnClickListener selectionListener = new SelectClickListener(this);
	View.OnClickListener externalClickListener;
	List<Icon> icons = new ArrayList<Icon>();

	/**
	 * Icons are matched by view id, so icons that share an id are selected together.
	 */
	void select(Icon selection) {
		for (Icon icon : icons) {
			icon.setSelected(icon.getId() == selection.getId());
			icon.postInvalidate();
		}
	}

	/**
	 * Icons added after setClickListener keep RestoreClickListener until they are first clicked.
	 */
	void addIcon(Icon icon) {
		icons.add(icon);
		icon.setOnClickListener(new RestoreClickListener(this, icon));
	}

	void setClickListener(View.OnClickListener clickListener) {
		this.externalClickListener = clickListener;
		for (Icon icon : icons) {
			icon.setOnClickListener(selectionListener);
		}
	}
}

package com.fm.android.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fm.android.MainActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provide a customized adapter to display the itemView
 */
public class ItemAdapter<T, V extends ItemView<T>> extends
		ArrayAdapter<T> {

	final static String TAG = ItemAdapter.class.getSimpleName();

	Context context;
	int layoutResId;
	/**
	 * Items already animated, matched by T's equals/hashCode; never cleared, so each distinct item
	 * animates once per adapter.
	 */
	Set<T> seenItems = new HashSet<T>();

	public ItemAdapter(Context context, int layoutResourceId,
			List<T> items) {
		super(context, layoutResourceId, items);
		this.layoutResId = layoutResourceId;
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View itemView = view;
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (itemView == null) {

			itemView = inflator.inflate(layoutResId, parent, false);
		}

		// animate each item only the first time it is shown
		if (!seenItems.contains(getItem(position))) {

			((MainActivity) this.context).animateViews(500, itemView);
			seenItems.add(getItem(position));

		}
		T item = getItem(position);
		// The row layout's root must implement ItemView and the context must be a
		// MainActivity, or these casts throw.
		@SuppressWarnings("unchecked")
		V v = (V) itemView;
		v.onResult(item);

		return itemView;

	}
}

/*
 * Renders profile menu rows with a description from a string resource, the action text, and at
 * most one of four status labels. The label is picked by matching the item's statusResId against
 * four string ids, and only while showStatus is set.
 */
package com.fm.android.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fm.android.R;

import java.util.List;

class ProfileMenuAdapter extends ArrayAdapter<ProfileMenuItem> {

	private final Context context;
	private final List<ProfileMenuItem> items;
	/**
	 * While false, every status label stays hidden whatever statusResId holds.
	 */
	boolean showStatus = false;

	public ProfileMenuAdapter(Context context, List<ProfileMenuItem> items) {
		super(context, R.layout.profile_menu_item, items);

		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.profile_menu_item, parent, false);

		TextView txtActionView = (TextView) rowView.findViewById(R.id.txtAction);
		TextView txtCompleteStatusView = (TextView) rowView.findViewById(R.id.txtStatusComplete);
		TextView txtIncompleteStatusView = (TextView) rowView
				.findViewById(R.id.txtStatusIncomplete);
		TextView txtPendingStatusView = (TextView) rowView.findViewById(R.id.txtStatusPending);
		TextView txtRejectStatusView = (TextView) rowView.findViewById(R.id.txtStatusRejected);
		TextView txtDescription = (TextView) rowView.findViewById(R.id.txtDescription);

		// descriptionRes must be a valid string resource id, or getString throws
		// Resources.NotFoundException.
		txtDescription.setText(context.getString(items.get(position).descriptionRes));

		ProfileMenuItem item = items.get(position);

		txtActionView.setText(item.action);
		// All four labels are hidden first so that at most one shows. A statusResId matching none of
		// the four strings leaves them all hidden.
		txtIncompleteStatusView.setVisibility(View.GONE);
		txtCompleteStatusView.setVisibility(View.GONE);
		txtPendingStatusView.setVisibility(View.GONE);
		txtRejectStatusView.setVisibility(View.GONE);

		// Read each time a row is drawn, so a change shows only in rows rendered afterwards.
		if (showStatus) {

			// For example, statusResId equal to R.string.pending_approval makes only the pending
			// label visible.
			if (item.statusResId == R.string.incomplete) {
				txtIncompleteStatusView.setVisibility(View.VISIBLE);

			} else if (item.statusResId == R.string.pending_approval) {
				txtPendingStatusView.setVisibility(View.VISIBLE);

			} else if (item.statusResId == R.string.rejected) {
				txtRejectStatusView.setVisibility(View.VISIBLE);

			} else if (item.statusResId == R.string.completed) {
				txtCompleteStatusView.setVisibility(View.VISIBLE);

			}
			
		}

		return rowView;
	}

}

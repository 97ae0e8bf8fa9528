/*
 * Renders each ContactItem as a row with the type's label, the value and a remove icon. Each call
 * inflates a fresh row and ignores convertView. Clicking the icon asks the owning activity to
 * remove the contact by its type.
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

class ContactItemAdapter extends ArrayAdapter<ContactItem> {

	final EditContactActivity activity;
	private final Context context;
	private final List<ContactItem> items;

	public ContactItemAdapter(EditContactActivity activity, Context context,
			List<ContactItem> items) {
		super(context, R.layout.profile_menu_item, items);

		this.activity = activity;
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.contact_item_table_row, parent, false);

		TextView nameView = (TextView) rowView.findViewById(R.id.txtContactItemName);
		TextView valueView = (TextView) rowView.findViewById(R.id.txtContactItemValue);
		View removeView = rowView.findViewById(R.id.imgRemove);

		// Declared final so the click listener captures this row's own item, not whatever sits at
		// the position later.
		final ContactItem item = items.get(position);
		// item.name must be non-null here, because its label resource id is read.
		nameView.setText(item.name.getLabelResId());
		valueView.setText(item.value);
		removeView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Removal goes by type, not by value or position.
				activity.removeContact(item.name);

			}
		});

		return rowView;
	}

}

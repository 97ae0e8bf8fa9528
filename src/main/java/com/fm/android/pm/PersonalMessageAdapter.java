package com.fm.android.pm;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.model.PersonalMessageEntry;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Binds the messages of one conversation: text and sent time, the user's own messages on the
 * right and the partner's on the left.
 */
public class PersonalMessageAdapter extends ArrayAdapter<PersonalMessageEntry> {
	final Context context;
	final int layoutResId;

	public PersonalMessageAdapter(Context context, int layoutResId, List<PersonalMessageEntry> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		PersonalMessageEntry pm = getItem(position);
		TextView content = (TextView) convertView.findViewById(R.id.txtContent);
		TextView dateTime = (TextView) convertView.findViewById(R.id.txtDateTime);

		// The member of a message is the conversation partner, so a sender other than the
		// partner is the user.
		boolean mine = !pm.getSender().getId().equals(pm.getMember().getId());
		int gravity = mine ? Gravity.RIGHT : Gravity.LEFT;
		content.setGravity(gravity);
		dateTime.setGravity(gravity);

		content.setText(pm.getContent());
		dateTime.setText(pm.getSentTime() == null ? "" : new SimpleDateFormat(
				context.getString(R.string.date_time_format)).format(pm.getSentTime()));
		return convertView;
	}
}

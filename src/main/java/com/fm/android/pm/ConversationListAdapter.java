/*
 * Fills the rows of the conversation list from ConversationEntry items. Each row shows the
 * member's rounded thumbnail, display name, latest message text and unread badge. The context must
 * be a ConversationListActivity, because the badge is drawn by that activity's showBadgeCount. A
 * tap starts ConversationActivity with the member's id.
 */
package com.fm.android.pm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.android.model.MemberInfoEntry;

import java.util.List;

/**
 * Binds conversations to rows: the member's thumbnail and name, the latest message and the unread
 * count. Tapping a row opens the conversation.
 */
public class ConversationListAdapter extends ArrayAdapter<ConversationEntry> {
	final Context context;
	final int layoutResId;

	public ConversationListAdapter(Context context, int layoutResId, List<ConversationEntry> items) {
		super(context, layoutResId, items);
		this.context = context;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every view in it is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		final ConversationEntry item = getItem(position);
		final MemberInfoEntry member = item.getMember();

		ImageView userImage = (ImageView) convertView.findViewById(R.id.userImageTb);
		TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
		TextView content = (TextView) convertView.findViewById(R.id.txtContent);
		TextView badge = (TextView) convertView.findViewById(R.id.txtPMNotificationCnt);

		nickname.setText(MemberFormatter.entryDisplayName(context, member));
		// When no message is stored, the text is cleared so that a recycled row does not keep the
		// previous message.
		content.setText(item.latestMessage != null ? item.latestMessage.getContent() : "");
		((ConversationListActivity) context).showBadgeCount(item.newCount, badge);

		// The thumbnail is decoded and rounded on every bind, with no cache. When there are no
		// bytes or decodeBytes gives null, the empty drawable is shown.
		Bitmap photo = member.getPhotoTb() != null ? BitmapUtils.decodeBytes(member.getPhotoTb()) : null;
		if (photo != null) {
			userImage.setImageBitmap(BitmapUtils.toRoundedCorners(photo));
		} else {
			userImage.setImageResource(R.drawable.empty);
		}

		// The listener is replaced on each bind so a recycled row opens the member it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConversationArgs args = new ConversationArgs();
				// Only the member id is passed. ConversationActivity gets nothing else about the
				// member from here.
				args.memberId = member.getId();
				Intent intent = new Intent(context, ConversationActivity.class);
				intent.putExtra(ConversationArgs.class.getName(), args);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

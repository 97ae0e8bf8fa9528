/*
 * Binds friend invitation entries to list rows and runs a two-step reply. A first tap on accept or
 * decline marks one row, and a tap on the matching confirm button hands the entry to the reply
 * listener. The marks live in acceptedPosition and declinedPosition, which getView reads to choose
 * the visible buttons, so every change is followed by notifyDataSetChanged. Each caption comes
 * from a string array chosen by direction and state and indexed by the entry type. Thumbnails come
 * from stored bytes, or from an off-thread load that stores the bytes on the member and redraws.
 */
package com.fm.android.pm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.CodeConstants;
import com.fm.android.GlobalState;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.ImageLoader;
import com.fm.android.display.MemberFormatter;
import com.fm.android.member.PurchaseActivity;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.net.ApiClient;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class FriendInvitationAdapter extends ArrayAdapter<FriendInvitationEntry> {
	Context context;
	int layoutResId;
	/**
	 * Row positions marked by a first tap on accept or decline, with -1 meaning no mark;
	 * onRowButtonClick sets at most one of the two at a time.
	 */
	int acceptedPosition = -1, declinedPosition = -1;
	/**
	 * May stay null, in which case confirming only clears the marks.
	 */
	private ReplyListener replyListener;
	/**
	 * PhotoClickListener calls this without a null check, so it must be set before any thumbnail
	 * is tapped.
	 */
	ProfileListener profileListener;
	GlobalState globalState;
	ImageLoader imageLoader;
	public FriendInvitationAdapter(Context context, int textViewResourceId,
			List<FriendInvitationEntry> objects, GlobalState globalState) {
		super(context, textViewResourceId, objects);
		layoutResId = textViewResourceId;
		this.context = context;
		this.globalState = globalState;
		imageLoader = new ImageLoader(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			Log.v("FIListAdapter", String.format("pos[%d] inflate", position));
		} else {
			Log.v("FIListAdapter", String.format("pos[%d] convert", position));
		}

		TextView txtCaption = (TextView) convertView.findViewById(R.id.caption);
		TextView txtDateTime = (TextView) convertView
				.findViewById(R.id.txtDateTime);

		ImageView imgUserImageTb = (ImageView) convertView
				.findViewById(R.id.userImageTb);
		TextView txtContent = (TextView) convertView
				.findViewById(R.id.txtContent);
		// A new listener on each bind, so a recycled view never keeps an older row's position.
		convertView.findViewById(R.id.container).setOnClickListener(new ContainerClickListener(this, position));

		final Button btnAccept = (Button) convertView
				.findViewById(R.id.btnAccept);
		final Button btnDecline = (Button) convertView
				.findViewById(R.id.btnDecline);
		final Button btnConfirmAccept = (Button) convertView
				.findViewById(R.id.btnConfirmAccept);
		final Button btnConfirmDecline = (Button) convertView
				.findViewById(R.id.btnConfirmDecline);
		ImageView imgRequestType = (ImageView) convertView
				.findViewById(R.id.imgRequestType);

		FriendInvitationEntry entry = getItem(position);
		if (entry != null) {
			Log.d("FIListAdapter", "position = [" + position
					+ "],clEntry.getMember() = " + entry.getId());
		} else {
			Log.w("FIListAdapter", "position = [" + position
					+ "],clEntry is null ");
		}
		String memberDisplayName = MemberFormatter.entryDisplayName(context,
				entry.getMember());

		// The result is used as a format string with the member's display name as its argument;
		// null, when no state matched or the type is null, blanks the caption.
		String caption = getActionText(entry);
		if (caption != null) {
			txtCaption.setText(String.format(caption, memberDisplayName));
		} else {
			txtCaption.setText("");
		}

		// All four buttons start hidden, so a row that is not an open incoming invitation shows
		// none of them.
		btnAccept.setVisibility(View.GONE);
		btnDecline.setVisibility(View.GONE);
		btnConfirmAccept.setVisibility(View.GONE);
		btnConfirmDecline.setVisibility(View.GONE);

		// A row marked for accept shows decline plus confirm-accept, and a row marked for decline
		// shows accept plus confirm-decline, so the user can switch or confirm; any other open row
		// shows plain accept and decline.
		if (entry.isSentByOther() && !entry.isAccepted()
				&& !entry.isRejected() && entry.isPending()) {
			if (position == acceptedPosition) {
				btnDecline.setVisibility(View.VISIBLE);
				btnConfirmAccept.setVisibility(View.VISIBLE);
			} else if (position == declinedPosition) {
				btnAccept.setVisibility(View.VISIBLE);
				btnConfirmDecline.setVisibility(View.VISIBLE);
			} else {
				btnAccept.setVisibility(View.VISIBLE);
				btnDecline.setVisibility(View.VISIBLE);
			}
			// One listener serves all four buttons, since the click handler branches on the view
			// id.
			ButtonClickListener listener = new ButtonClickListener(this, position);
			btnAccept.setOnClickListener(listener);
			btnDecline.setOnClickListener(listener);
			btnConfirmAccept.setOnClickListener(listener);
			btnConfirmDecline.setOnClickListener(listener);
		}

		if (entry.getType() != null
				&& (entry.getType().intValue() == 1
				|| entry.getType().intValue() == 5)) {
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(entry.getContent());
		} else {
			txtContent.setVisibility(View.GONE);
		}

		// -1 means no icon; a null type or any type other than 1 or 5 hides the icon view.
		int noticeIcon = -1;
		switch (entry.getType() != null ? entry.getType().intValue() : -1) {
		case 1:
			noticeIcon = R.drawable.ic_friend_card_vip_2x;
			break;
		case 5:
			noticeIcon = R.drawable.ic_friend_card_2x;
			break;
		}
		if (noticeIcon != -1) {
			imgRequestType.setVisibility(View.VISIBLE);
			imgRequestType.setImageDrawable(context.getResources().getDrawable(
					noticeIcon));
		} else {
			imgRequestType.setVisibility(View.GONE);
		}

		// The date pattern comes from string resources, and a new formatter is built for each row.
		txtDateTime.setText(new java.text.SimpleDateFormat(
				context.getString(R.string.date_time_format)).format(entry
				.getSentTime()));

		// Reset to the placeholder first, so a recycled view does not keep the previous member's
		// picture while the new one loads.
		imgUserImageTb.setImageResource(R.drawable.empty);
		imgUserImageTb.setOnClickListener(new PhotoClickListener(this, entry));

		// Stored thumbnail bytes are used first. Only when none are stored is the loader asked for
		// the URL, off the main thread: the bytes it finds are kept on the member and redraw the
		// row, and a null result leaves the placeholder.
		if (entry.getMember().getPhotoTb() != null) {
			// A null decode leaves the placeholder in place.
			Bitmap bitmap = BitmapUtils.decodeBytes(entry.getMember().getPhotoTb());
			if (bitmap != null) {
				imgUserImageTb.setImageBitmap(bitmap);
			}
		} else {
			final ApiClient apiClient = ApiClient.getRawInstance();
			final ImageCache imageCache = ImageCache.getInstance();
			final MemberInfoEntry member = entry.getMember();
			// The task holds the member, not the row view, so the bytes land on the right member
			// even if the view has since been recycled.
			new AsyncTask<Object, Integer, byte[]>() {
				@Override
				protected byte[] doInBackground(Object... params) {
					return imageLoader.loadImage(apiClient, member.getPhotoTbUrl(), imageCache);
				}

				@Override
				protected void onPostExecute(byte[] data) {
					if (data != null) {
						member.setPhotoTb(data);
						// The redraw binds the row again, which now finds stored bytes and decodes
						// them instead of starting another load.
						notifyDataSetChanged();
					}
				}
			}.execute();
		}

		// A tap on the row itself opens the conversation for the entry bound here.
		convertView.setOnClickListener(new ProfileClickListener(this, entry));
		return convertView;
	}

	/**
	 * Chooses a string array by who sent the entry, checking accepted before pending before
	 * rejected, then indexes it by type minus one. For example, an incoming pending entry of type
	 * 5 reads index 4 of member_pending_request_array. Returns null when none of the three states
	 * holds or the type is null.
	 */
	public String getActionText(FriendInvitationEntry entry) {
		// get the string resource
		int arrayId = -1;
		if (entry.isSentByOther()) {
			if (entry.isAccepted()) {
				arrayId = R.array.member_request_accept_array;
			} else if (entry.isPending()) {
				arrayId = R.array.member_pending_request_array;
			} else if (entry.isRejected()) {
				arrayId = R.array.member_request_decline_arry;
			}
		} else {
			if (entry.isAccepted()) {
				arrayId = R.array.user_request_accept_array;
			} else if (entry.isPending()) {
				arrayId = R.array.user_pending_request_array;

			} else if (entry.isRejected()) {
				arrayId = R.array.user_request_decline_arry;
			}
		}
		if (arrayId != -1 && entry.getType() != null) {
			return context.getResources().getStringArray(arrayId)[entry
					.getType()-1];
		} else {
			return null;
		}
	}

	/**
	 * A position at or past getCount is ignored. Any handled position ends with
	 * notifyDataSetChanged, so getView redraws the buttons from the new marks; an id that matches
	 * no case leaves the marks unchanged but still causes the redraw.
	 */
	public void onRowButtonClick(int position, View view) {
		if (position < getCount()) {
			switch (view.getId()) {
			case R.id.btnAccept:
				if (getItem(position).getType().intValue() == 5 && globalState.isVip() == false) {
					// prompt to purchase vip if it is a special invitation and she is not an vip
					if (context instanceof Activity) {
						((Activity)context).startActivity(new Intent(context, PurchaseActivity.class));
					}
					// Leaves both marks as they were, so the row's buttons look the same after the
					// redraw.
					break;
				}
				// Marking accept clears any decline mark, so only one row and one action are
				// marked at a time.
				acceptedPosition = position;
				declinedPosition = -1;
				break;
			case R.id.btnDecline:
				acceptedPosition = -1;
				declinedPosition = position;
				break;
			// Confirming passes ACCEPTED to the listener and clears both marks.
			case R.id.btnConfirmAccept:
				if (replyListener != null) {
					replyListener.onReply(getItem(position), CodeConstants.ACCEPTED);
				}
				acceptedPosition = -1;
				declinedPosition = -1;
				break;
			// Confirming a decline passes DECLINED and clears both marks.
			case R.id.btnConfirmDecline:
				if (replyListener != null) {
					replyListener.onReply(getItem(position),
							CodeConstants.DECLINED);
				}
				acceptedPosition = -1;
				declinedPosition = -1;
				break;
			}
			notifyDataSetChanged();
		}
	}

	public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	/**
	 * Thin wrappers over ArrayAdapter's list methods; ArrayAdapter notifies its observers after
	 * each change by default.
	 */
	public void addEntry(FriendInvitationEntry entry) { super.add(entry); };
	@Override
	public void addAll(Collection<? extends FriendInvitationEntry> collection) {
		super.addAll(collection);
	}
	public void addEntries(FriendInvitationEntry... items) { super.addAll(items); };
	public void insertEntry(FriendInvitationEntry object, int index) { super.insert(object, index); };
	public void removeEntry(FriendInvitationEntry object) { super.remove(object); };
	@Override
	public void clear() { super.clear(); };
	@Override
	public void sort(Comparator<? super FriendInvitationEntry> comparator) { super.sort(comparator); };

	public void setProfileListener(ProfileListener profileListener) {
		this.profileListener = profileListener;
	}

}

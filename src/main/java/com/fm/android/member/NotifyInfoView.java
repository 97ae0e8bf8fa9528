/*
 * Renders one notification list item for a NotifyInfo: the sender's display name, a relative
 * timestamp, a message chosen by notification type, a "new" badge and a rounded thumbnail. Child
 * views are looked up once in onFinishInflate, so the view must be inflated from a layout before
 * onResult or any listener setter is called. onResult stores the item and redraws through
 * updateViews. Rounded thumbnails are kept in the shared ImageCache, keyed by photo URL, so
 * repeated rows reuse the same bitmap.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.service.NotifyInfo;

public class NotifyInfoView extends FrameLayout implements ItemView<NotifyInfo> {

	boolean liked;
	TextView nicknameView;
	TextView contentView;
	TextView dateView;
	ImageView userImageView;
	TextView replyView;
	TextView likeView;
	Context context;
	TextView newView;

	protected NotifyInfo notifyInfo;

	/**
	 * Each constructor only keeps the context; looking up child views waits until onFinishInflate.
	 */
	public NotifyInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public NotifyInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public NotifyInfoView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private void bindViews() {
		nicknameView = (TextView) findViewById(R.id.nickname);
		contentView = (TextView) findViewById(R.id.txtContent);
		dateView = (TextView) findViewById(R.id.txtDate);
		userImageView = (ImageView) findViewById(R.id.userImageTb);
		replyView = (TextView) findViewById(R.id.txtReply);
		likeView = (TextView) findViewById(R.id.txtLike);
		newView = (TextView) findViewById(R.id.txtIsNew);
	}

	@Override
	public void onResult(NotifyInfo notifyInfo) {
		this.notifyInfo = notifyInfo;
		updateViews();

	}

	public void updateViews() {

		String nickName = MemberFormatter.infoDisplayName(getContext(), notifyInfo.getMember());
		String gender = notifyInfo.getMember().getBasicInfo().getGender() + "";
		String userId = notifyInfo.getMember().getId() + "";
		String age = notifyInfo.getMember().getBasicInfo().getAge() + "";

		// Times younger than a week show as relative text at minute resolution, and older ones as
		// an absolute date and time.
		final CharSequence dateTimeString = DateUtils.getRelativeDateTimeString(getContext(), notifyInfo.getTimestamp().getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS,
				144);

		dateView.setText(dateTimeString);
		nicknameView.setText(nickName);
		String notyfyContentString = null;

		// LIKE and POST_REPLY each format a message around the nickname. Any other type leaves the
		// string null, which clears the content text.
		switch (notifyInfo.getType()) {
		case LIKE:
			notyfyContentString = getContext().getResources().getString(R.string.NOTIFY_CONTENT_LIKE_POST, nickName);
			break;
		case POST_REPLY:
			notyfyContentString = getContext().getResources().getString(R.string.NOTIFY_CONTENT_REPLY, nickName);
			break;

		default:
			break;
		}

		contentView.setText(notyfyContentString);

		// The "new" badge shows exactly when the item has no sync time.
		if (notifyInfo.getSyncTime() == null) {
			newView.setVisibility(View.VISIBLE);
		} else {
			newView.setVisibility(View.GONE);
		}

		ImageCache cache = ImageCache.getInstance();
		// Both a non-blank URL, which is the cache key, and thumbnail bytes are required;
		// otherwise the placeholder drawable is shown. On a cache miss the bytes are decoded,
		// rounded and stored under the URL for later rows.
		if (StringUtils.isNotBlank(notifyInfo.getMember().getPhotoTbUrl()) && notifyInfo.getMember().getPhotoTb() != null) {
			Bitmap photoBitmap = cache.getBitmap(notifyInfo.getMember().getPhotoTbUrl());
			if (photoBitmap == null) {
				photoBitmap = BitmapUtils.toRoundedCorners(BitmapFactory.decodeByteArray(notifyInfo.getMember().getPhotoTb(), 0, notifyInfo.getMember().getPhotoTb().length));
				cache.putBitmap(notifyInfo.getMember().getPhotoTbUrl(), photoBitmap);
			}
			userImageView.setImageBitmap(photoBitmap);
			userImageView.postInvalidate();

		} else {
			userImageView.setImageResource(R.drawable.empty);
		}

	}

	public ImageView getUserImageView() {
		return userImageView;
	}

	public void setOnClickReplyListener(View.OnClickListener callBack) {
		replyView.setOnClickListener(callBack);
	}

	public void setOnClickLikeListener(View.OnClickListener callBack) {
		likeView.setOnClickListener(callBack);

	}

	/**
	 * The flag is kept even before the views are bound. The label changes only once likeView
	 * exists, that is, after onFinishInflate.
	 */
	public void setLiked(boolean liked) {
		this.liked = liked;

		if (likeView != null) {
			if (liked) {

				likeView.setText(R.string.liked);
			} else {

				likeView.setText(R.string.like);

			}
		}

	}

}

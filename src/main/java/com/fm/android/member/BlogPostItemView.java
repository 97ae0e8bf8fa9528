/*
 * Shows one blog post as a list row: author name, relative post time, content, rounded thumbnail,
 * reply count and like state. Child views are looked up once after inflation. Each onResult call
 * stores the post and rewrites every field from it, so the row can be reused for another post.
 */
package com.fm.android.member;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.display.BitmapUtils;
import com.fm.android.display.MemberFormatter;
import com.fm.service.BlogPostInfo;

public class BlogPostItemView extends FrameLayout implements ItemView<BlogPostInfo> {

	Context context;
	TextView nicknameView;
	TextView contentView;
	TextView dateView;
	ImageView userImageView;
	TextView replyView;
	TextView likeView;
	protected BlogPostInfo post;
	boolean liked;

	public BlogPostItemView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public BlogPostItemView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public BlogPostItemView(final Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding has to happen here, not in the constructors, because the children exist only
		// once the layout is inflated, and the refresh and listener methods rely on them.
		bindViews();
	}

	private void bindViews() {
		nicknameView = (TextView) findViewById(R.id.nickname);
		contentView = (TextView) findViewById(R.id.txtContent);
		dateView = (TextView) findViewById(R.id.txtDate);
		userImageView = (ImageView) findViewById(R.id.userImageTb);
		replyView = (TextView) findViewById(R.id.txtReply);	
		likeView = (TextView) findViewById(R.id.txtLike);
	}

	@Override
	public void onResult(BlogPostInfo result) {
		this.post = result;
		refreshViews();
	}

	/**
	 * Expects post to have been set by onResult. Each field is rewritten, so nothing from a
	 * previously shown post remains.
	 */
	public void refreshViews() {
		String nickname = MemberFormatter.infoDisplayName(getContext(), post.getMemberInfo());
		String gender = post.getMemberInfo().getBasicInfo().getGender() + "";
		String memberId = post.getMemberInfo().getId() + "";
		String userAge = post.getMemberInfo().getBasicInfo().getAge() + "";		
		CharSequence date =  DateUtils.getRelativeDateTimeString(getContext(), post.getPostTime().getTime(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 144);
		
		dateView.setText(date);
		nicknameView.setText(nickname);
		contentView.setText(post.getContent());
	    
	    // Try to display thumbnail image
	    ImageCache cache = ImageCache.getInstance();
	    // The thumbnail needs both a URL, used as the cache key, and the raw bytes; without
	    // either, the empty drawable is shown.
	    if (post.getMemberInfo().getPhotoTbUrl() != null && post.getMemberInfo().getPhotoTb() != null) {
	    	Bitmap bm = cache.getBitmap(post.getMemberInfo().getPhotoTbUrl());
	    	// On a cache miss the bytes are decoded and rounded before caching, so a later hit
	    	// returns an already rounded bitmap and skips the decode.
	    	if (bm == null) {
	    		bm = BitmapFactory.decodeByteArray(
	    				post.getMemberInfo().getPhotoTb(), 
	    				0, 
	    				post.getMemberInfo().getPhotoTb().length);
	    		bm = BitmapUtils.toRoundedCorners(bm);
	    		cache.putBitmap(post.getMemberInfo().getPhotoTbUrl(), bm);
	    }
	    userImageView.setImageBitmap(bm);
	    userImageView.postInvalidate();
	    } else {
	    	userImageView.setImageResource(R.drawable.empty);
	    }
	    
	    // Display reply, like, etc.
	    //
	    if (replyView != null)
	    	replyView.setText(getResources().getQuantityString(R.plurals.numberOfReplies, (int) post.getRepliesCount(), post.getRepliesCount()));
	    
	    // setLiked runs before the count text below. For example, liked with 3 likes shows "3"
	    // beside the enabled icon, while 0 likes shows the plain like label whatever the liked
	    // state.
	    setLiked(post.isLiked());
	    if (likeView != null) {
	    	if (post.getLikeCount() > 0)
	    		likeView.setText(post.getLikeCount() + "");
	    	else if (post.getLikeCount() <= 0)
	    		likeView.setText(R.string.like);
	    	
	    }
	    
	}

	public ImageView getUserImageView() {
		return userImageView;
	}

	/**
	 * Both listener setters work only after inflation, since replyView and likeView are assigned
	 * in bindViews.
	 */
	public void setOnClickReplyListener(android.view.View.OnClickListener listener) {
		replyView.setOnClickListener(listener);
	}
	
	public void setOnClickLikeListener(android.view.View.OnClickListener listener) {
		likeView.setOnClickListener(listener);
	}
	
	/**
	 * Stores the flag even when there is no like view, then sets the label and icon from it.
	 */
	public void setLiked(boolean liked) {
		this.liked = liked;
		if (likeView == null)
			return;
		
		if (liked) {
			likeView.setText(R.string.liked);
			likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_3_rating_good_enabled, 0, 0, 0);
		}
		else {
			likeView.setText(R.string.like);
			likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_3_rating_good, 0, 0, 0);
		}
	}
}

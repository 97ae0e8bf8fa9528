/*
 * Shows one blog post with its paged replies beneath it, and lets the user like the post or reply
 * to it. The list gets two header views, the post itself and a reply-count bar, both hidden until
 * the first page of results arrives. Reply rows come from an ItemAdapter whose avatar taps open
 * the member's profile. Loading goes through the inherited paging: loadPage asks for the replies
 * of params.post, and onBlogPostSuccess tells reply, like and listing responses apart by their
 * action. A successful reply calls reset() and builds a fresh reply dialog.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.service.BlogPostAPIRequest.Action;
import com.fm.service.BlogPostAPIResponse;
import com.fm.service.BlogPostInfo;
import com.fm.service.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BlogPostRepliesFragment extends LoadMoreListFragment<BlogPostInfo> {
	static final String TAG = BlogPostRepliesFragment.class.getSimpleName();
	BlogPostItemView postView;
	TextView replyCountView;
	ViewGroup repliesHeader;
	AlertDialog replyDialog;

	/**
	 * Read from the fragment arguments under BlogPostDetailParams' class name; its post must be
	 * set, since every request uses that post's id.
	 */
	private BlogPostDetailParams params;
	@Override
	void readArguments(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			params = new BlogPostDetailParams();
			params.path = "json/member/ListingService";
		}
		params = (BlogPostDetailParams) getArguments().getSerializable(BlogPostDetailParams.class.getName());
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		assert params.post != null;
		// Starts empty; replies are appended page by page in onBlogPostSuccess.
		List<BlogPostInfo> items = new ArrayList<BlogPostInfo>();
		
		ItemAdapter<BlogPostInfo, BlogPostItemView> adapter = new ItemAdapter<BlogPostInfo, BlogPostItemView>(
				getActivity(), R.layout.blog_post_reply_item, items) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The avatar listener is set on every getView call because a recycled row view may
				// now show a different reply.
				final BlogPostItemView view = (BlogPostItemView) super.getView(position, convertView, parent);
				final BlogPostInfo item = this.getItem(position);
				view.getUserImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inside MainActivity the profile opens in place; from any other host it
						// starts MemberProfileActivity with a slide transition, which requires the
						// context to be an Activity.
						if(context instanceof MainActivity) {
							((MainActivity) context).openMemberProfile(item.getMemberInfo());
						}
						else {
							Intent intent = new Intent(context, MemberProfileActivity.class);
							intent.putExtra("PARAM_MEMBER_INFO", item.getMemberInfo());
							context.startActivity(intent);
							((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
							Log.i(ItemAdapter.TAG, String.format("passing [%s] to [%s]", MemberProfileActivity.class.getSimpleName(), item.getId()));
						}
					}
					
				});
				return view;
			}
	        
		};
		
		setAdapter(adapter);
		globalState.trackScreen("/BlogPostFragment/" + params.path);
		
		// The post itself is the first list header, inflated without a parent and kept hidden
		// until page 1 returns the post.
		postView = (BlogPostItemView) getActivity().getLayoutInflater().inflate(R.layout.blog_post_item, null);
		getListView().addHeaderView(postView);
		getListView().setDivider(getActivity().getResources().getDrawable(android.R.drawable.divider_horizontal_dark));
		hide(postView);
		postView.setOnClickReplyListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// replyDialog is built in onActivityCreated and rebuilt after each successful
				// reply.
				replyDialog.show();
			}
		});
		postView.setOnClickLikeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				likePost();
			}
		});
		
		// Second header, showing the total reply count.
		repliesHeader = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.blog_post_replies_header, null);
		replyCountView = (TextView) repliesHeader.findViewById(R.id.txtReplyCount);
		getListView().addHeaderView(repliesHeader);
		hide(repliesHeader);
		replyDialog = createReplyDialog();
		
		globalState.trackScreen("/BlogPostDetailFragment/" + params.path);
	}
	
	/**
	 * Called by the paging logic with the page number to fetch; every page is requested for the
	 * same post id.
	 */
	@Override
	public void loadPage(int page) {
		listReplies(page, params.post.getId());
	}

	/**
	 * Drops the loaded replies and replaces the dialog, so the next reply starts from an empty
	 * text box.
	 */
	public void refreshReplies() {
		reset();
		replyDialog = createReplyDialog();
	}
	
	@Override
	public void onBlogPostSuccess(BlogPostAPIResponse response) {
		super.onBlogPostSuccess(response);
		// The response can arrive after the view is torn down, and touching the views then would
		// fail.
		if(viewDestroyed)
			return;
		// One callback serves replying, liking and listing, told apart by the response action.
		if(response.getAction() == Action.REPLY) {
			refreshReplies();
		}
		else if(response.getAction() == Action.LIKE) {
			// Only the like state changes; the reply list is left as it is.
			postView.setLiked(true);
		}
		else {
			// Only page 1 fills the post header and reveals both headers; later pages only add
			// replies.
			if(pager.getPage() == 1 && response.getPosts() != null && response.getPosts().size() > 0) {
				postView.onResult(response.getPosts().get(0));
				show(postView);
				show(repliesHeader);
			}
			Integer count = response.getPaging().getTotalNumOfEntry();
			// count is passed twice, once to pick the plural form and once as the format argument,
			// so a total of 1 gives the singular string.
			replyCountView.setText(getResources().getQuantityString(R.plurals.numberOfReplies, count, count));
			Log.d(TAG, String.format("Json Result [%s]", response.getName()));
			
			if(response.getPosts() != null) {
				Log.d(TAG, String.format("[%d] items added", response.getPosts().size()));
			}
			if(response.getPosts() != null) {
				for(BlogPostInfo item : response.getPosts()) {
					// Thumbnails are requested only for members with a non-blank photo URL; the
					// bytes arrive in onThumbnailSuccess.
					boolean hasUrl = StringUtils.isNotBlank(item.getMemberInfo().getPhotoTbUrl());
					if(hasUrl) {
						loadThumbnail(item.getMemberInfo());
					}
				}
			}
			if(response.getReplies() != null) {
				for(BlogPostInfo item : response.getReplies()) {
					boolean hasUrl = StringUtils.isNotBlank(item.getMemberInfo().getPhotoTbUrl());
					if(hasUrl) {
						loadThumbnail(item.getMemberInfo());
					}
				}
			}
			if(response.getReplies() != null) {
				getAdapter().addAll(response.getReplies());
				getAdapter().notifyDataSetChanged();
			}
			// Gives the pager the total page count so it can tell whether more pages remain.
			pager.pageLoaded(response.getPaging().getTotalPage());
		}
	}
	
	@Override
	public void onBlogPostFailure(int statusCode, Header[] headers,
			Throwable error, String content) {
		if(viewDestroyed)
			return;
		super.onBlogPostFailure(statusCode, headers, error, content);
		Log.d(TAG, String.format("onFailure"));
		// Ends the list's load-more state after a failed page.
		getListView().finishLoadingMore();
	}
	@Override
	public void onThumbnailSuccess(MemberInfo item, byte[] data) {
		super.onThumbnailSuccess(item, data);
		item.setPhotoTb(data);
		// Both the post header and the reply rows may show this member's photo, so both are
		// redrawn.
		postView.refreshViews();
		getAdapter().notifyDataSetChanged();
	}
	
	
	public AlertDialog createReplyDialog(){
		AlertDialog dialog = null;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.edit_photo_desc_dialog, null);

		alertDialogBuilder.setTitle(R.string.reply)
			.setView(dialogView)
			.setPositiveButton(R.string.reply, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			  })
			.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}
			});

		dialog = alertDialogBuilder.create();
		// Touching outside the dialog does not dismiss it, so a stray tap does not lose typed
		// text.
		dialog.setCanceledOnTouchOutside(false);

		final AlertDialog newDialog = dialog;
		// the positive button gets its own listener so the dialog stays open when the input is too long
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				final TextView txtDescription = (TextView) dialogView.findViewById(R.id.txtDescription);

		        // The button can be fetched only once the dialog is shown, which is why the
		        // listener is attached in onShow.
		        Button b = newDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
						// Trimmed first, so surrounding spaces do not count toward the
						// 140-character limit; 141 characters sets the error and keeps the dialog
						// open.
						String description = StringUtils.trim(txtDescription.getText().toString());
						if(description.length() > 140) {
							txtDescription.setError(getString(R.string.edit_image_desc_error));
						}
						else {
							sendReply(description);
							newDialog.dismiss();
						}
		            }
		        });
		    }
		});
		return dialog;
	}
	
	/**
	 * The result comes back through onBlogPostSuccess with action REPLY, which refreshes the
	 * replies.
	 */
	void sendReply(String description) {
		replyToPost(params.post.getId(), description);
	}
	
	void likePost() {
		likePost(params.post.getId());
	}
}

/*
 * Paged list of the members who liked a post, shown as the likes page of the post detail pager.
 * loadPage asks for one page of likes for the post in ReplyArgs. onBlogPostSuccess appends the
 * returned likes, updates the header count and the pager, and asks for thumbnails. Each thumbnail
 * that arrives is stored on its MemberInfo and the list redraws.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.service.BlogPostAPIRequest;
import com.fm.service.BlogPostAPIResponse;
import com.fm.service.BlogPostInfo;
import com.fm.service.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BlogPostLikesFragment extends LoadMoreListFragment<MemberInfo> {

	final static String TAG = BlogPostLikesFragment.class.getSimpleName();
	TextView likeCountView;
	ViewGroup headerView;
	private ReplyArgs args;

	/**
	 * Whether or not there is saved state, args always ends up read from the fragment arguments
	 * under the ReplyArgs class name key.
	 */
	@Override
	void readArguments(Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			this.args = new ReplyArgs();

		}

		this.args = (ReplyArgs) getArguments().getSerializable(
				ReplyArgs.class.getName());

	}

	@Override
	public void onActivityCreated(Bundle bundle) {

		super.onActivityCreated(bundle);

		assert this.args.post != null;

		List<MemberInfo> members = new ArrayList<MemberInfo>();

		// The adapter starts empty; pages are appended as responses arrive.
		this.setAdapter(new MemberListAdapter(getActivity(),
				R.layout.member_info_item_simple, members));

		headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.blog_post_replies_header, null);
		likeCountView = (TextView) headerView.findViewById(R.id.txtReplyCount);
		getListView().setDivider(
				getActivity().getResources().getDrawable(
						android.R.drawable.divider_horizontal_dark));

		// The header reuses the replies header layout, so its count view is txtReplyCount. It
		// stays hidden until a first page with content arrives.
		getListView().addHeaderView(headerView);
		hide(headerView);

		globalState.trackScreen("/BlogPostLikeFragment/");

	}

	/**
	 * The page number comes from the inherited pager; the post id picks whose likes are listed.
	 */
	@Override
	public void loadPage(int page) {
		listLikes(page, this.args.post.getId());
	}

	@Override
	public void onBlogPostSuccess(BlogPostAPIResponse response) {

		super.onBlogPostSuccess(response);

		
		// After the view is destroyed, the list and header references must not be touched, so the
		// response is dropped.
		if (viewDestroyed) {
			return;
		}

		// A REPLY response clears the list through reset() instead of appending.
		if (response.getAction() == BlogPostAPIRequest.Action.REPLY)

		{
			reset();

		} else {
			// The header is shown only when page 1 comes back with a non-empty posts list.
			if (pager.getPage() == 1) {
				if (response.getPosts() != null
						&& response.getPosts().size() > 0) {
					show(headerView);
				}
			}

			// The plural resource receives the total entry count twice, once to choose the plural
			// form and once as the format argument. The count is unboxed, so a null total throws.
			Integer likeCount = response.getPaging().getTotalNumOfEntry();
			likeCountView.setText(getResources().getQuantityString(
					R.plurals.numberOfLikes, likeCount, likeCount));

			if (response.getPosts() != null) {

				// Thumbnails are requested only for members whose photo URL passes this check;
				// results arrive in onThumbnailSuccess.
				for (BlogPostInfo blogPost : response.getPosts()) {
					if (StringUtils.isNotBlank(blogPost.getMemberInfo()
							.getPhotoTbUrl())) {
						loadThumbnail(blogPost.getMemberInfo());

					}
				}

			}

			if (response.getReplies() != null) {
				for (BlogPostInfo replies : response.getReplies()) {
					if (StringUtils.isNotBlank(replies.getMemberInfo()
							.getPhotoTbUrl())) {
						loadThumbnail(replies.getMemberInfo());
					}
				}
			}

			if (response.getLikes() != null) {
				for (MemberInfo likes : response.getLikes()) {
					if (StringUtils.isNotBlank(likes.getPhotoTbUrl())) {
						loadThumbnail(likes);
					}
				}
			}

			// The likes are appended in response order. pageLoaded then receives the total page
			// count, which tells the pager whether more pages remain.
			getAdapter().addAll(response.getLikes());
			getAdapter().notifyDataSetChanged();
			pager.pageLoaded(response.getPaging().getTotalPage());
		}

	}

	@Override
	public void onBlogPostFailure(int statusCode, Header[] headers,
			Throwable throwable, String response) {
		super.onBlogPostFailure(statusCode, headers, throwable, response);
		if (viewDestroyed) {
			return;
		}
		Log.d(TAG, String.format("onFailure"));
		// Ends the list's load-more indicator so another page can be requested.
		getListView().finishLoadingMore();

	}

	@Override
	public void onThumbnailSuccess(MemberInfo data, byte[] thumbnail) {

		super.onThumbnailSuccess(data, thumbnail);

		// The thumbnail bytes are kept on the MemberInfo object the adapter holds, so a redraw is
		// enough to show them.
		data.setPhotoTb(thumbnail);
		getAdapter().notifyDataSetChanged();
	}
}

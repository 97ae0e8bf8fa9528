/*
 * Lists blog posts a page at a time, filtered by a BlogPostAPIRequest.Filter, and opens a post or
 * a member's profile on tap. The filter starts as ALL, is taken from the sticky BlogPostEvent when
 * the view is set up, and changes while resumed through onEvent, which reloads from the first
 * page. Each loadPage call requests posts for the current filter; successful pages are appended to
 * the adapter and member thumbnails are fetched, and onThumbnailSuccess stores their bytes and
 * redraws the rows. Event delivery runs between registerSticky in onResume and unregister in
 * onPause.
 */
package com.fm.android.member;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.service.BlogPostAPIRequest;
import com.fm.service.BlogPostAPIResponse;
import com.fm.service.BlogPostInfo;
import com.fm.service.MemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MemberBlogPostFragment extends LoadMoreListFragment<BlogPostInfo> {
	static final String TAG = MemberBlogPostFragment.class.getSimpleName();
	/**
	 * Current listing filter; null until readArguments or an event sets it.
	 */
	BlogPostAPIRequest.Filter filter;

	private ListingParams params;
	@Override
	void readArguments(Bundle savedInstanceState) {
		Log.d(TAG, String.format("setParam"));
		if(savedInstanceState == null) {
			params = new ListingParams();
			params.path = "json/member/ListingService";
			// Set only when no filter is held yet, so an existing choice is kept.
			if(filter == null) {
				filter = BlogPostAPIRequest.Filter.ALL;
			}
		}
		// params is the Serializable stored in the arguments under ListingParams' class name.
		// Without one the defaults above stay.
		if(getArguments() != null && getArguments().getSerializable(ListingParams.class.getName()) != null) {
			params = (ListingParams) getArguments().getSerializable(ListingParams.class.getName());
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		List<BlogPostInfo> items = new ArrayList<BlogPostInfo>();
		
		ItemAdapter<BlogPostInfo, BlogPostItemView> adapter = new ItemAdapter<BlogPostInfo, BlogPostItemView>(
				getActivity(), R.layout.blog_post_item, items) {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final BlogPostItemView view = (BlogPostItemView) super.getView(position, convertView, parent);
				final BlogPostInfo item = this.getItem(position);
				// Set on every getView call because row views are recycled across posts.
				view.getUserImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
		
		// The last posted BlogPostEvent stays available, so a filter update in it picks the filter
		// before the first page loads.
		BlogPostEvent event = EventBus.getDefault().getStickyEvent(BlogPostEvent.class);
		if(event.getAction() == BlogPostEventType.LIST_FILTER_UPDATED) {
			filter = event.getFilter();
		}
		
		setAdapter(adapter);
		
		globalState.trackScreen("/BlogPostFragment/" + params.path);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Positions past the adapter's items, such as an extra row below them, are
				// ignored.
				if(position < getAdapter().getCount()) {
					BlogPostInfo item = getAdapter().getItem(position);
					((MainActivity)getActivity()).openBlogPost(item);
				}
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registering sticky hands the last BlogPostEvent straight to onEvent; a filter event
		// matching the current filter returns early, so resuming does not reload.
		EventBus.getDefault().registerSticky(this);
	}
	/**
	 * A new post, or a filter other than the one listed, reloads the list from page 1.
	 */
	public void onEvent(BlogPostEvent event) {
		if (event.getAction() == BlogPostEventType.LIST_FILTER_UPDATED) {
			if (event.getFilter() == filter)
				return;
			filter = event.getFilter();
		}
		reset();
	}
	@Override
	public void onPause() {
		paused = true;
		// Stops event delivery while paused; onResume registers again.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
	
	
	@Override
	public void onBlogPostSuccess(BlogPostAPIResponse response) {
		super.onBlogPostSuccess(response);
		if(viewDestroyed)
			return;
		// Tells the pager the total page count so it can decide whether to request more.
		pager.pageLoaded(response.getPaging().getTotalPage());
		if(response.getPosts() != null)
			getAdapter().addAll(response.getPosts());
		getAdapter().notifyDataSetChanged();
		if(response.getPosts() != null) {
			for(BlogPostInfo item : response.getPosts()) {
				// Only members with a non-blank photo URL get a thumbnail request; the bytes come
				// back in onThumbnailSuccess.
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
	}
	
	@Override
	public void onBlogPostFailure(int statusCode, Header[] headers,
			Throwable error, String content) {
		super.onBlogPostFailure(statusCode, headers, error, content);
		if(viewDestroyed)
			return;
		getListView().finishLoadingMore();
	}
	@Override
	public void onThumbnailSuccess(MemberInfo item, byte[] data) {
		super.onThumbnailSuccess(item, data);
		// The bytes are stored on the MemberInfo the rows read from, so a redraw is enough to show
		// them.
		item.setPhotoTb(data);
		getAdapter().notifyDataSetChanged();
	}
	@Override
	public void loadPage(int page) {
		// Uses the filter current at the time of the call, so after a filter change and reset the
		// pages come from the new filter.
		listBlogPosts(page, filter);
	}
}

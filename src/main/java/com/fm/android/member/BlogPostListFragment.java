/*
 * Hosts the blog post listing: a category spinner, an add button with a new-post dialog, and a
 * child listing fragment in blog_post_frame. Filter changes go out as sticky LIST_FILTER_UPDATED
 * events on the default EventBus. A successful add goes out as a NEW_POST event. The spinner
 * position survives recreation through the saved state. The listing fragment is added in onResume
 * and removed in onStop.
 */
package com.fm.android.member;

import de.greenrobot.event.EventBus;
import org.apache.commons.lang3.StringUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.framework.MemberFragment;
import com.fm.service.BlogPostAPIRequest;
import com.fm.service.BlogPostAPIResponse;

import roboguice.inject.InjectView;

public class BlogPostListFragment extends MemberFragment {

	final static String TAG = BlogPostListFragment.class.getSimpleName();
	@InjectView(R.id.spinBlogPostCate) Spinner categorySpinner;

	@InjectView(R.id.imgAdd) ImageView addButton;

	AlertDialog newPostDialog;
	BlogPostAPIRequest.Filter filter;
	/**
	 * Index into blog_post_cate_array; filterFor maps it to a filter. It is saved and restored
	 * under spinBlogPostCatePos.
	 */
	int spinnerPos = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.blog_post_fragment, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// filter is rebuilt only when there is saved state; otherwise onResume sets it.
		if(savedInstanceState != null){
			spinnerPos = savedInstanceState.getInt("spinBlogPostCatePos");
			filter = filterFor(spinnerPos);
			Log.d(TAG, String.format("onCreate:spinBlogPostCatePos = %d", spinnerPos));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("spinBlogPostCatePos", spinnerPos);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this.getActivity(),
						R.array.blog_post_cate_array,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(adapter);

		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				BlogPostEvent event = new BlogPostEvent(BlogPostEventType.LIST_FILTER_UPDATED);
				spinnerPos = position;
				filter = filterFor(spinnerPos);
				event.setFilter(filter);
				// A sticky post keeps the latest filter event, so a subscriber that registers
				// later still receives the current filter.
				EventBus.getDefault().postSticky(event);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		newPostDialog = createNewPostDialog();

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				newPostDialog.show();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The listing fragment is found by its simple class name, the same tag that showFragment
		// and onStop use.
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		Fragment fragment = fragmentManager
				.findFragmentByTag(MemberBlogPostFragment.class.getSimpleName());

		if (fragment == null) {
			ListingParams params = new ListingParams();

			fragment = new MemberBlogPostFragment();
			((MemberBlogPostFragment) fragment)
					.setScreenTitle(this.getString(R.string.blog_post_listing));

			Bundle b = new Bundle();
			b.putSerializable(ListingParams.class.getName(), params);
			fragment.setArguments(b);

			// showFragment sets the same bundle as the arguments a second time before adding the
			// fragment.
			showFragment(fragment, b);

		}

		// The filter is posted again on every resume, so a listing just recreated here gets the
		// current filter.
		BlogPostEvent event = new BlogPostEvent(BlogPostEventType.LIST_FILTER_UPDATED);
		Log.d(TAG, String.format("onResume:spinBlogPostCatePos = %d", spinnerPos));
		this.filter = filterFor(spinnerPos);
		event.setFilter(filter);
		EventBus.getDefault().postSticky(event);

	}

	@Override
	public void onBlogPostSuccess(BlogPostAPIResponse response) {

		super.onBlogPostSuccess(response);

		if (viewDestroyed) {
			return;
		}

		// Only ADD responses are forwarded. A normal, non-sticky post sends NEW_POST to the
		// subscribers registered at that moment.
		if (response.getAction() == BlogPostAPIRequest.Action.ADD)

		{

			BlogPostEvent event = new BlogPostEvent(response);
			event.setAction(BlogPostEventType.NEW_POST);
			EventBus.getDefault().post(event);

		} else if (response.getAction() == BlogPostAPIRequest.Action.LIKE) {
			// not used in this fragment
		}

	}

	/**
	 * The fragment goes into blog_post_frame in the activity's fragment manager, with slide
	 * animations for enter, exit and back-stack pop.
	 */
	public void showFragment(Fragment fragment, Bundle b) {

		FragmentManager manager = getActivity().getSupportFragmentManager();
		fragment.setArguments(b);

		FragmentTransaction transaction = manager.beginTransaction();
		transaction
				.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
						R.anim.enter_from_left, R.anim.exit_to_right)
				.add(R.id.blog_post_frame, fragment,
						MemberBlogPostFragment.class.getSimpleName())
				.setTransition(android.R.anim.fade_in);
		transaction.commit();

	}

	public AlertDialog createNewPostDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater
				.inflate(R.layout.blog_post_new_dialog, null);

		builder.setTitle(R.string.new_blog_post_dialog_title)
				.setView(view)
				.setPositiveButton(R.string.new_blog_post_post,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		// the positive button validates the input before the dialog closes
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				final TextView description = (TextView) view
						.findViewById(R.id.txtContent);

				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						String content = StringUtils.trim(description
								.getText().toString());
						// Content longer than 140 characters after trimming shows an error and
						// keeps the dialog open; anything shorter, even empty, is submitted.
						if (content.length() > 140) {
							description
									.setError(getString(R.string.new_blog_post_content_error));
						} else {
							submitPost(content);
							dialog.dismiss();
						}
					}
				});

			}
		});

		return dialog;
	}

	/**
	 * Removing the listing fragment here makes onResume find no fragment and create a new one.
	 * commitAllowingStateLoss avoids the exception a plain commit throws once the activity state
	 * has been saved.
	 */
	@Override
	public void onStop() {
		// cleanup of the listing fragment

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(MemberBlogPostFragment.class.getSimpleName()) != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction
					.remove(fragmentManager.findFragmentByTag(MemberBlogPostFragment.class
							.getSimpleName()));
			transaction.commitAllowingStateLoss();
		}
		
		super.onStop();
	}

	/**
	 * Sends the post through the inherited addBlogPost; the result arrives in onBlogPostSuccess
	 * with action ADD.
	 */
	void submitPost(String content) {
		addBlogPost(content);
	}

	/**
	 * For example, position 1 gives OWN, while 0 and any other value, such as 2, give ALL.
	 */
	BlogPostAPIRequest.Filter filterFor(int position) {

		switch (position) {

		case 0:
			return BlogPostAPIRequest.Filter.ALL;

		case 1:
			return BlogPostAPIRequest.Filter.OWN;

		default:
			return BlogPostAPIRequest.Filter.ALL;

		}
	}
}

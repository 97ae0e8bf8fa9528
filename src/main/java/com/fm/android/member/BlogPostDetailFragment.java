/*
 * Shows one blog post as a two-page pager, with replies first and likes second, and offers a
 * dialog for writing a reply. onCreate reads BlogPostDetailArgs from the fragment arguments.
 * onActivityCreated then builds the header, the reply dialog and the pager, in that order. Each
 * page gets its own serializable args holding the same post. A valid reply goes through postReply
 * to the inherited replyToPost call.
 */
package com.fm.android.member;

import org.apache.commons.lang3.StringUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.display.FormValidator;
import com.fm.android.framework.MemberFragment;

import java.util.List;
import java.util.Vector;

public class BlogPostDetailFragment extends MemberFragment {
	final static String TAG = BlogPostDetailFragment.class.getSimpleName();
	ViewPager viewPager;
	private BlogPostDetailArgs params;

	private PagerAdapter pagerAdapter;
	FormValidator formValidator;
	TextView replyCountView;
	AlertDialog replyDialog;
	ViewGroup headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.blog_post_detail, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The key is the args class name, so whoever creates this fragment must store the args
		// under BlogPostDetailArgs.class.getName(). getArguments() must be non-null here.
		this.params = (BlogPostDetailArgs) getArguments().getSerializable(
				BlogPostDetailArgs.class.getName());
		Log.d(TAG, String.format("param.service=[%s]", this.params.servicePath));

	}

	@Override
	public void onActivityCreated(Bundle bundle) {

		super.onActivityCreated(bundle);

		formValidator = new FormValidator(getActivity());
		assert this.params.post != null;
		// The header is inflated with no parent and starts hidden; replyCountView points into it.
		headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.blog_post_replies_header, null);
		replyCountView = (TextView) headerView.findViewById(R.id.txtReplyCount);
		hide(headerView);

		// The dialog is built once, here, because it needs the activity's inflater and context.
		replyDialog = createReplyDialog();

		globalState.trackScreen("/BlogPostDetailFragment/" + this.params.servicePath);

		setupPager();

	}

	/**
	 * The order of the pages in the list sets their pager indices: replies at 0 and likes at 1.
	 * The tab switch below and the titles in BlogPostPagerAdapter depend on this order.
	 */
	private void setupPager() {

		List<Fragment> fragments = new Vector<Fragment>();
		final BlogPostRepliesFragment repliesFragment = new BlogPostRepliesFragment();
		BlogPostDetailParams repliesParams = new BlogPostDetailParams();
		repliesParams.post = this.params.post;

		Bundle repliesParamsBundle = new Bundle();
		repliesParamsBundle.putSerializable(
				BlogPostDetailParams.class.getName(), repliesParams);
		repliesFragment.setArguments(repliesParamsBundle);

		fragments.add(repliesFragment);

		final BlogPostLikesFragment likesFragment = new BlogPostLikesFragment();
		// The likes page reads its ReplyArgs under ReplyArgs.class.getName(), which is the key
		// BlogPostLikesFragment.readArguments uses.
		ReplyArgs likesParams = new ReplyArgs();
		likesParams.post = this.params.post;

		Bundle likesParamsBundle = new Bundle();
		likesParamsBundle.putSerializable(ReplyArgs.class.getName(),
				likesParams);

		likesFragment.setArguments(likesParamsBundle);
		fragments.add(likesFragment);

		// The child fragment manager nests the pages inside this fragment rather than in the
		// activity.
		this.pagerAdapter = new BlogPostPagerAdapter(this,
				getChildFragmentManager(), fragments);

		viewPager = (ViewPager) findView(R.id.viewpager);
		viewPager.setAdapter(this.pagerAdapter);

		// For example, SHOW_LIKE selects index 1, the likes page. A new BlogPostDetailArgs
		// defaults to SHOW_REPLY.
		switch (params.tab) {
		case SHOW_REPLY:
			viewPager.setCurrentItem(0);
			break;
		case SHOW_LIKE:
			viewPager.setCurrentItem(1);
			break;

		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// If params is null, a toast is shown and a default args object is put in its place, with
		// a fixed listing service path and no post.
		if (params == null) {
			Toast.makeText(getActivity(), "Param is null after Resume()",
					Toast.LENGTH_LONG).show();
			params = new BlogPostDetailArgs();
			params.servicePath = "json/member/ListingService";
		}
	}

	/**
	 * Both button listeners passed to the builder are empty. The real positive handler is attached
	 * in onShow, where it replaces the default click behaviour that would always close the dialog.
	 */
	public AlertDialog createReplyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.edit_photo_desc_dialog,
				null);

		builder.setTitle(R.string.reply)
				.setView(view)
				.setPositiveButton(R.string.reply,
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
		// Touching outside the dialog does not close it, so typed text is not lost by accident.
		dialog.setCanceledOnTouchOutside(false);

		// the positive button validates the input before the dialog closes
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				final TextView description = (TextView) view
						.findViewById(R.id.txtDescription);

				// getButton returns the button only after the dialog is shown, which is why this
				// wiring sits in the show listener.
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						String reply = StringUtils.trim(description
								.getText().toString());
						// The limit applies after trimming: 101 visible characters show an error
						// and keep the dialog open. An empty reply passes and is posted.
						if (reply.length() > 100) {
							description
									.setError(getString(R.string.edit_image_desc_error));
						} else {
							postReply(reply);
							dialog.dismiss();
						}
					}
				});

			}
		});

		return dialog;
	}

	/**
	 * The reply goes to the post held in params, so params.post must be non-null.
	 */
	void postReply(String content) {
		replyToPost(this.params.post.getId(), content);
	}

}

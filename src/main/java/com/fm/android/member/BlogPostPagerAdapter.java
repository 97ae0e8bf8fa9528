/*
 * Pager adapter that serves a fixed list of page fragments and titles them Reply and Like by
 * index. It takes a BlogPostDetailFragment so it can resolve title strings.
 */
package com.fm.android.member;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fm.android.R;

import java.util.List;

public class BlogPostPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	/**
	 * Used only to look up title strings, so that fragment must be attached when titles are
	 * requested.
	 */
	final BlogPostDetailFragment fragment;

	public BlogPostPagerAdapter(final BlogPostDetailFragment fragment,
			FragmentManager fm, List fragments) {
		super(fm);
		this.fragment = fragment;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {

		String title = "";
		// Positions other than 0 and 1 get an empty title.
		switch (position) {

		case 0:
			title = fragment.getString(R.string.reply);
			break;
		case 1:
			title = fragment.getString(R.string.like);
			break;
		}

		return title;
	}
}

/*
 * Hosts the invitation tabs. After the activity is created, it builds one FriendInvitationFragment
 * each for inbox, sent and matched. Each tab is told its mode through a serialized FilterState in
 * its arguments. The tabs go to a ViewPager through an InvitationPagerAdapter backed by the child
 * fragment manager.
 */
package com.fm.android.pm;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fm.android.R;
import com.fm.android.framework.MemberFragment;

import java.util.List;
import java.util.Vector;

public class InvitationPagerFragment extends MemberFragment {
    View rootView;
    ViewPager viewPager;
    ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getActivity().getActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fi_main, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager();
    }

    private PagerAdapter pagerAdapter;

    /**
     * The order of this list sets the tab order, which must stay in step with the titles in
     * InvitationPagerAdapter.getPageTitle.
     */
    private void setupPager() {
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(createTabFragment(FilterMode.INBOX));
        fragments.add(createTabFragment(FilterMode.SENT));
        fragments.add(createTabFragment(FilterMode.MATCHED));

        // The child fragment manager is used because the tabs are nested inside this fragment.
        pagerAdapter = new InvitationPagerAdapter(this, getChildFragmentManager(), fragments);
        viewPager = (ViewPager) super.findView(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The key is the FilterState class name, the same key FriendInvitationFragment.onCreate reads.
     */
    public Fragment createTabFragment(FilterMode mode) {
        Fragment fragment = new FriendInvitationFragment();
        FilterState filter = new FilterState();
        Bundle bundle = new Bundle();
        filter.mode = mode;
        bundle.putSerializable(FilterState.class.getName(), filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

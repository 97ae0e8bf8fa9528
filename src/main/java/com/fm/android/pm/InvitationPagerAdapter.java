/*
 * Serves a fixed list of tab fragments to a ViewPager and titles pages 0, 1 and 2 as inbox, sent
 * and matched, the order in which InvitationPagerFragment adds them.
 */
package com.fm.android.pm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fm.android.R;

import java.util.List;

public class InvitationPagerAdapter extends FragmentPagerAdapter {
    final InvitationPagerFragment owner;
    private List<Fragment> fragments;

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = owner.getString(R.string.fi_inbox);
                break;
            case 1:
                title = owner.getString(R.string.fi_sent);
                break;
            case 2:
                title = owner.getString(R.string.fi_matched);
                break;
        }
        return title;
    }

    public InvitationPagerAdapter(InvitationPagerFragment owner, FragmentManager fm, List fragments) {
        super(fm);
        this.owner = owner;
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
}

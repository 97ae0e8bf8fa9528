package com.fm.android.widget;

import android.view.View;

/**
 * Click listener that starts a refresh of the list view unless one is already running.
 */
class RetryClickListener implements View.OnClickListener {

    final PullToRefreshListView listView;

    RetryClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(final View v) {
        // Clicks are ignored while a refresh runs; otherwise the list is prepared before the
        // refresh starts.
        if (listView.refreshState != PullToRefreshListView.REFRESHING) {
            listView.prepareForRefresh();
            listView.onRefresh();
        }
    }
}

package com.fm.android.widget;

import android.view.View;

/**
 * Click listener that starts a refresh of the list view unless its state is 4.
 */
class RetryClickListener implements View.OnClickListener {

    final PullToRefreshListView listView;

    RetryClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(final View v) {
        // Clicks are ignored while refreshState is 4; otherwise the list is prepared before the
        // refresh starts.
        if (listView.refreshState != 4) {
            listView.prepareForRefresh();
            listView.onRefresh();
        }
    }
}

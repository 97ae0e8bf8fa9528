package com.fm.android.widget;

/**
 * Refresh listener when PullToRefreshListView refresh.
 */
public interface RefreshListener {
    public void onRefresh();
}

/*
 * Callback that PullAndLoadListView calls when a scroll reaches its last rows outside a refresh.
 */
package com.fm.android.widget;

public interface PullLoadMoreListener {
    void onLoadMore();
}

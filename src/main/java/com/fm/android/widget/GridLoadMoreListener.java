/*
 * Callback that LoadMoreGridView calls when a scroll reaches its last items.
 */
package com.fm.android.widget;

public interface GridLoadMoreListener {
    //加载回调函数
    void onLoadMore();
}

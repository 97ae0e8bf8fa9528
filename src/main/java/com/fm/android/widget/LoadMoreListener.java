/*
 * Callback that LoadMoreListView calls when a scroll reaches its last rows.
 */
package com.fm.android.widget;

public interface LoadMoreListener {
    //加载回调函数
    void onLoadMore();
}

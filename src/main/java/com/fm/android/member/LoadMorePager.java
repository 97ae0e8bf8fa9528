/*
 * Tracks paging for a load-more list. page is the next page to request and pageCount is the total
 * reported by the last load. Both start at 1, so the first load-more asks for page 1.
 */
package com.fm.android.member;

import com.fm.android.widget.LoadMoreListView;
import com.fm.android.widget.LoadMoreListener;

public abstract class LoadMorePager implements LoadMoreListener {
    private int page = 1, pageCount = 1;

    LoadMoreListView listView;

    public int getPage() {
        return page;
    }

    public void setListView(LoadMoreListView listView) {
        this.listView = listView;
    }

    public void reset() {
        page = 1;
        pageCount = 1;
    }

    @Override
    public void onLoadMore() {
        // loadPage is only asked for pages up to pageCount, and past that the loading indicator is
        // simply finished.
        if (page <= pageCount) {
            loadPage(page);
        } else {
            listView.finishLoadingMore();
        }
    }

    public void refresh() {
        reset();
        onLoadMore();
    }

    /**
     * For example, with 3 total pages, page becomes 4 after page 3 loads, so further load-more
     * calls only finish the indicator.
     */
    public void pageLoaded(int totalPageCount) {
        page++;
        pageCount = totalPageCount;
        listView.finishLoadingMore();
    }

    public abstract void loadPage(int page);
}

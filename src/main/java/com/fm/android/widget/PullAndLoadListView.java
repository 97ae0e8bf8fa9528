/*
 * Pull-to-refresh list that also asks a PullLoadMoreListener for more rows when a scroll reaches
 * its last items, and shows a progress bar in a footer row. onScroll first lets the superclass
 * handle the event. It then starts a load only during a scroll, outside a refresh, and while
 * loadingMore is false. loadingMore stays set until finishLoadingMore is called.
 */
package com.fm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fm.android.R;

public class PullAndLoadListView extends PullToRefreshListView {

    private RelativeLayout footer;
    private ProgressBar progressBar;
    private PullLoadMoreListener loadMoreListener;
    private boolean loadingMore = false;

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullAndLoadListView(Context context) {
        super(context);
        initView(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // Uses the inherited inflater, so the superclass constructor must have set it before this
        // runs.
        footer = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        progressBar =
                (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
        this.addFooterView(footer);
    }

    public void setOnLoadMoreListener(PullLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The superclass handles each event first, so pull-to-refresh behaves as it does without
        // loading.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (null != loadMoreListener) {
            // When every row, footer included, is on screen (for example 6 of 6), the bar is
            // hidden and no load is tried, so a list shorter than the screen never loads more.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
            } else {
                boolean loadMore =
                        firstVisibleItem + visibleItemCount >= totalItemCount;
                // No load starts while a refresh runs, while the list is idle, or while a load is
                // already flagged.
                if (!(loadingMore) && loadMore && (refreshState != REFRESHING)
                        && (currentScrollState != SCROLL_STATE_IDLE)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Set before the listener is called, so events raised during the call cannot
                    // start a second load.
                    loadingMore = true;
                    onLoadMore();
                }

            }
        }
    }

    /**
     * The listener calls this when its load has ended; until then no further load starts.
     */
    public void finishLoadingMore() {
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Public, so a caller can trigger a load directly; doing so neither sets loadingMore nor shows
     * the bar.
     */
    public void onLoadMore() {
        Log.d("PullToRefreshListView", "onLoadMore");
        if (this.loadMoreListener != null) {
            this.loadMoreListener.onLoadMore();
        }
    }
}

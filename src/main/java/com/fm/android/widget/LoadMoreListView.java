/*
 * List that asks a LoadMoreListener for more rows when a scroll reaches its last items, and shows
 * a progress bar in a footer row. The list stays its own scroll listener and forwards each event
 * to the listener given to setOnScrollListener. A load starts only while a scroll is in progress
 * and while loadingMore is false. loadingMore stays set until finishLoadingMore or
 * setIsLoadingMore(false) is called. A LoadMorePager passed as the listener also receives this
 * list through setListView.
 */
package com.fm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fm.android.R;
import com.fm.android.member.LoadMorePager;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private LayoutInflater inflater;

    private ProgressBar progressBar;
    private RelativeLayout footer;

    private OnScrollListener scrollListener;
    private LoadMoreListener loadMoreListener;

    /**
     * Starts at 0, the value of SCROLL_STATE_IDLE, so no load starts before the first scroll.
     */
    private int scrollState;
    private boolean loadingMore = false;
    private boolean haveMoreToLoad = false;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        haveMoreToLoad = true;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        progressBar = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
        // The footer is a list row, so the totalItemCount in onScroll counts it as one item.
        this.addFooterView(footer);
        // Goes to the superclass because this class's override only stores the listener for
        // forwarding.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the listener instead of registering it; this list stays the registered listener
        // and forwards each event.
        scrollListener = l;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Chosen when the argument's static type is LoadMorePager; besides storing the listener, it
     * gives the pager this list.
     */
    public void setOnLoadMoreListener(LoadMorePager loadMoreListener) {
        loadMoreListener.setListView(this);
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        Log.d("LoadMoreListView", "onScroll(), mOnScrollListener " + (scrollListener == null ?
                "is null" : "is not null"));
        Log.d("LoadMoreListView", "firstVisibleItem = " + firstVisibleItem);
        Log.d("LoadMoreListView", "visibleItemCount = " + visibleItemCount);
        Log.d("LoadMoreListView", "totalItemCount = " + totalItemCount);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (null != loadMoreListener) {
            Log.d("LoadMoreListView", "mOnLoadMoreListener != null");
            // When every row, footer included, is on screen (for example 5 visible of 5), the bar
            // is hidden, and the load check below still runs.
            if (visibleItemCount == totalItemCount) {
                progressBar.setVisibility(View.GONE);
            }
            // The footer counts as a row: 10 data rows make 11 items, so first 4 + 7 visible >= 11
            // means the footer is in view.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;
            // Only one load runs at a time, and only while a scroll is in progress.
            if (!(loadingMore) && loadMore && (scrollState != SCROLL_STATE_IDLE)) {

                if (haveMoreToLoad) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The flag is set before the listener is called, so scroll events raised
                    // during the call start no second load.
                    setIsLoadingMore(true);
                    Log.d("LoadMoreListView", "Load!!");
                    onLoadMore();
                } else {
                    Toast.makeText(getContext(), "end", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当ListView停止滑动时刷新界面
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws the visible rows once scrolling stops, before the state is stored and
            // forwarded.
            view.invalidateViews();
        }

        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    /**
     * Public, so a caller can trigger a load directly; doing so neither sets loadingMore nor shows
     * the progress bar.
     */
    public void onLoadMore() {
        Log.d("LoadMoreListView", "onLoadMore");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }


    public synchronized void finishLoadingMore() {
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Passing true only sets the flag; onScroll, not this method, makes the bar visible.
     */
    public synchronized void setIsLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (!(this.loadingMore)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * After false, reaching the end during a scroll shows a toast instead of calling the listener.
     */
    public synchronized void setHaveMoreToLoad(boolean haveMoreToLoad) {
        this.haveMoreToLoad = haveMoreToLoad;
    }
}

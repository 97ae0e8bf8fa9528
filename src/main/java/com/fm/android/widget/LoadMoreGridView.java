/*
 * Grid that asks a GridLoadMoreListener for more items when a scroll reaches its last items, and
 * shows a progress bar in a footer placed in its parent. The grid stays its own scroll listener
 * and forwards each event to any listener set through setOnScrollListener. onScrollStateChanged
 * records scrollState, and onScroll starts a load only while a scroll is in progress and while
 * loadingMore is false. loadingMore stays set until the owner calls finishLoadingMore or
 * setIsLoadingMore(false). After setHaveMoreToLoad(false), reaching the end shows a short toast
 * instead of loading.
 */
package com.fm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fm.android.R;

/**
 * LoadMoreGridView is a view extends GridView, it could load more items when it scroll to end.
 */

public class LoadMoreGridView extends GridView implements AbsListView.OnScrollListener {
    private LayoutInflater inflater;

    private ProgressBar progressBar;
    private RelativeLayout footer;

    private OnScrollListener scrollListener;
    private GridLoadMoreListener loadMoreListener;

    /**
     * Starts at 0, the value of SCROLL_STATE_IDLE, so no load can start before the first scroll
     * begins.
     */
    private int scrollState;
    private boolean loadingMore = false;
    /**
     * initView sets this to true, so a new grid assumes more items exist until told otherwise.
     */
    private boolean haveMoreToLoad = false;

    public LoadMoreGridView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        haveMoreToLoad = true;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this grid as root and attachToRoot false gives the footer layout params
        // without adding it to the grid.
        footer = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        progressBar = (ProgressBar) footer.findViewById(R.id.load_more_progressBar);
        // Calls the superclass setter because this class's override only stores the listener; the
        // grid itself must receive every scroll event.
        super.setOnScrollListener(this);
    }

    /**
     * A grid has no footer rows: the footer goes into the parent, right below the grid, and shows
     * its progress bar while a load runs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent check keeps a repeated attach from adding the footer a second time; the cast
        // assumes the grid's parent is a ViewGroup.
        if (footer.getParent() == null) {
            progressBar.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) getParent();
            parent.addView(footer, parent.indexOfChild(this) + 1);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the listener instead of registering it, so onScroll and onScrollStateChanged can
        // forward events to it.
        scrollListener = l;
    }

    public void setOnLoadMoreListener(GridLoadMoreListener loadMoreListener) {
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
        // The outside listener receives every event, including those that start no load.
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (null != loadMoreListener) {
            Log.d("LoadMoreListView", "mOnLoadMoreListener != null");
            // True when the last item is in view: first 12 + 8 visible >= 20 total. With an empty
            // adapter, 0 + 0 >= 0 also holds.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;
            // Only one load runs at a time, and only while a scroll is in progress, so layout
            // passes alone never start a load.
            if (!(loadingMore) && loadMore && (scrollState != SCROLL_STATE_IDLE)) {

                if (haveMoreToLoad) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The flag is set before the listener is called, so scroll events raised
                    // during the call cannot start a second load.
                    setIsLoadingMore(true);
                    Log.d("LoadMoreListView", "Load!!");
                    onLoadMore();
                } else {
                    // No flag is set here, so each further scroll event at the end shows the toast
                    // again.
                    Toast.makeText(getContext(), "end", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // Redraws the visible item views when scrolling stops, before the new state is stored
            // and forwarded.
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


    /**
     * Clears the flag that onScroll checks, so the next scroll to the end may start another load.
     */
    public synchronized void finishLoadingMore() {
        loadingMore = false;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Passing true only sets the flag; onScroll shows the progress bar, this method does not.
     */
    public synchronized void setIsLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (!(this.loadingMore)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pass false once the source has no more items; onScroll then shows the toast instead of
     * calling the listener.
     */
    public synchronized void setHaveMoreToLoad(boolean haveMoreToLoad) {
        this.haveMoreToLoad = haveMoreToLoad;
    }
}

/*
 * A ListView that puts a tappable text header above its rows and registers itself as its own
 * scroll listener. refreshState moves from TAP_TO_REFRESH to REFRESHING in prepareForRefresh and
 * back in onRefreshComplete. onRefresh only forwards to the RefreshListener and does not change
 * the state.
 */
package com.fm.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.android.R;

/**
 * List with a header row that starts a refresh when tapped. refreshState is REFRESHING from the
 * start of a refresh until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    static final int TAP_TO_REFRESH = 1;
    static final int REFRESHING = 4;

    protected LayoutInflater inflater;
    int refreshState = TAP_TO_REFRESH;
    int currentScrollState;
    private RefreshListener refreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        TextView header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.tap_to_refresh);
        // The header is a plain centred TextView. Taps go to a RetryClickListener that holds this
        // list.
        header.setOnClickListener(new RetryClickListener(this));
        addHeaderView(header);
        // super's setter is used to register this list as its own scroll listener.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the latest scroll state is kept, and nothing in this class reads it.
        currentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    public void prepareForRefresh() {
        refreshState = REFRESHING;
    }

    /**
     * Does nothing when no listener is set. refreshState is left as it is.
     */
    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * The listener calls this when its refresh has ended.
     */
    public void onRefreshComplete() {
        refreshState = TAP_TO_REFRESH;
    }
}

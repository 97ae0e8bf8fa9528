/*
 * Base fragment for a paged list that inflates a LoadMoreListView layout and leaves the fetching
 * to its subclass. Once a subclass hands it an adapter, it builds a LoadMorePager that forwards
 * each page request to the subclass's loadPage. The list view's load-more callback then drives
 * that pager, and the subclass reports each loaded page back to it. setAdapter must run after the
 * view exists, and reset only after setAdapter, because both use the injected list view, the
 * adapter and the pager.
 */
package com.fm.android.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fm.android.R;
import com.fm.android.framework.MemberFragment;
import com.fm.android.widget.LoadMoreListView;

import roboguice.inject.InjectView;

public abstract class LoadMoreListFragment<T> extends MemberFragment {

    final static String TAG = LoadMoreListFragment.class.getSimpleName();

    /**
     * RoboGuice fills this from the inflated layout, so it is null until the view has been
     * created.
     */
    @InjectView(R.id.loadMoreList)
    private LoadMoreListView listView;

    private ArrayAdapter<T> adapter;

    LoadMorePager pager;

    public LoadMoreListView getListView() {
        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.load_more_list, container, false);
    }

    public ArrayAdapter<T> getAdapter( ) {
        return adapter;
    }


    void setAdapter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);

        // The anonymous pager only routes page numbers back to this fragment's loadPage, so
        // subclasses never handle the pager's loop themselves.
        pager = new LoadMorePager() {
            @Override
            public void loadPage(int page) {
                LoadMoreListFragment.this.loadPage(page);
            }
        };

        listView.setOnLoadMoreListener(pager);

        // Loading starts at once, because refresh resets the pager to page 1 and requests that
        // page.
        pager.refresh();
    }

    void readArguments(Bundle savedInstanceState) {
        // Override in subclass
    }

    public abstract void loadPage(int page);

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Empties the shown rows and reloads from page 1.
     */
    public void reset() {
        adapter.clear();
        pager.refresh();
    }
}

/*
 * Fills a FriendInvitationFragment's list from the local database. The background step only
 * publishes a progress of 50, which redraws the list, and returns 0. The query, the adapter fill,
 * the inbox read-time update and the profile requests all run in onPostExecute, on the main
 * thread. The query is filtered by the fragment's mode and lastId. Afterwards the task either
 * shows the list or adds a no-items message to the container.
 */
package com.fm.android.pm;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fm.android.CodeConstants;
import com.fm.android.R;
import com.fm.android.cache.ImageCache;
import com.fm.android.model.FriendInvitationEntry;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

class LoadEntriesTask extends AsyncTask<Object, Integer, Long> {
    final FriendInvitationFragment fragment;

    LoadEntriesTask(FriendInvitationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Long doInBackground(Object... params) {
        return runInitialWork(params);
    }

    @Override
    protected void onPostExecute(Long result) {
        loadEntries(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        refreshList(values);
    }

    protected Long runInitialWork(Object... params) {
        publishProgress(50);

        return new Long(0);
    }

    protected void refreshList(Integer... values) {
        fragment.adapter.notifyDataSetChanged();
        fragment.listView.invalidate();
    }

    protected void loadEntries(Long result) {
        try {
            int memberInfoId = ImageCache.getInstance().getMemberId();

            // Newest first: sent time descending, with id descending to break ties.
            QueryBuilder<FriendInvitationEntry, Long> queryBuilder = fragment.friendInvitationDao.queryBuilder()
                    .orderBy("senttime", false).orderBy("id", false);

            // Only ids above the fragment's lastId are fetched.
            Where<FriendInvitationEntry, Long> where = queryBuilder.where().gt("id", fragment.lastId);

            // INBOX requires the current member as recipient and acceptence equal to PENDING.
            // SENT requires the member as sender. MATCHED requires type 6 and ACCEPTED. ALL adds
            // no case here.
            switch (fragment.filter.mode) {
                case INBOX:
                    where.and().eq("recipient_id", memberInfoId)
                            .and().eq("acceptence", CodeConstants.PENDING);
                    break;
                case SENT:
                    where.and().eq("sender_id", memberInfoId);
                    break;
                case MATCHED:
                    where.and().eq("type", 6)
                            .and().eq("acceptence", CodeConstants.ACCEPTED);
                    break;
            }

            List<FriendInvitationEntry> list = queryBuilder.query();
            // Adding through the adapter also fills the fragment's backing list.
            fragment.adapter.addAll(list);

            // Opening the inbox stamps the current time on every stored entry whose readTime is
            // null; the update has no recipient or acceptance condition.
            if (fragment.filter.mode == FilterMode.INBOX) {
                java.util.Date readTime = new java.util.Date();

                UpdateBuilder<FriendInvitationEntry, Long> updateBuilder = fragment.friendInvitationDao.updateBuilder();
                updateBuilder.updateColumnValue("readTime", readTime);
                updateBuilder.where().isNull("readTime");
                updateBuilder.update();
            }

            // Rows whose member has no thumbnail bytes trigger a profile fetch; the fragment's
            // onViewProfileSuccess then loads the thumbnail.
            for (FriendInvitationEntry entry : list) {
                if (entry.getMember() != null && entry.getMember().getPhotoTb() == null) {
                    Log.d("FIListFragment", String.format("member id %d have no photo", entry.getMember().getId()));
                    fragment.viewProfileById(entry.getMember().getId());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A detached fragment has no activity, so no views are touched.
        if (fragment.getActivity() != null) {
            if (fragment.adapter.getCount() > 0) {
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.adapter.notifyDataSetChanged();
                fragment.listView.invalidate();
                fragment.progressBar.setVisibility(View.GONE);
            } else {
                fragment.progressBar.setVisibility(View.GONE);
                // A new TextView is added to the container on each empty load.
                TextView tvNoMessage = new TextView(fragment.getActivity());
                tvNoMessage.setText(fragment.getString(R.string.no_item));
                tvNoMessage.setTextAppearance(fragment.getActivity(),
                        android.R.style.TextAppearance_Small);
                tvNoMessage.setTextColor(fragment.getResources()
                        .getColor(R.color.gray));
                tvNoMessage.setGravity(Gravity.CENTER);
                ((ViewGroup) fragment.findView(R.id.container)).addView(tvNoMessage);
            }
        }
    }
}

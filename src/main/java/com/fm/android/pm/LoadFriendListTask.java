/*
 * Loads friend invitations off the UI thread, then adds them to the activity's adapter and hides
 * the progress bar.
 */
package com.fm.android.pm;

import android.os.AsyncTask;
import android.view.View;

import com.fm.android.model.FriendInvitationEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every stored friend invitation, newest first, into FIListActivity's list.
 */
class LoadFriendListTask extends AsyncTask<Object, Integer, List<FriendInvitationEntry>> {
	final FIListActivity activity;

	LoadFriendListTask(FIListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<FriendInvitationEntry> doInBackground(Object... params) {
		try {
			// Ordered by senttime descending. Invitations with the same senttime are ordered by
			// id, highest first.
			return activity.friendInvitationDao.queryBuilder()
					.orderBy("senttime", false).orderBy("id", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
			// An empty list on error still lets onPostExecute hide the progress bar.
			return new ArrayList<FriendInvitationEntry>();
		}
	}

	@Override
	protected void onPostExecute(List<FriendInvitationEntry> entries) {
		// The entries are appended, so items already in the adapter stay in place.
		activity.adapter.addAll(entries);
		activity.progressBar.setVisibility(View.GONE);
	}
}

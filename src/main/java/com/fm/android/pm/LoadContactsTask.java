/*
 * Builds the conversation list off the UI thread. It queries the contacts, then asks the activity
 * for each one's latest message and unread count. On the UI thread it appends the entries to the
 * activity's list and hides the progress bar. Only then does it start refreshStaleProfiles.
 */
package com.fm.android.pm;

import android.os.AsyncTask;
import android.view.View;

import com.fm.android.model.MemberInfoEntry;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the members marked as contacts, latest conversation first, with their latest message and
 * unread count, then shows them and refreshes stale profiles.
 */
class LoadContactsTask extends AsyncTask<Object, Integer, List<ConversationEntry>> {
	final ConversationListActivity activity;

	LoadContactsTask(ConversationListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<ConversationEntry> doInBackground(Object... params) {
		List<ConversationEntry> entries = new ArrayList<ConversationEntry>();
		try {
			// Only members flagged isContact are read, and the most recent lastConvDate comes
			// first.
			List<MemberInfoEntry> members = activity.memberInfoDao.queryBuilder()
					.orderBy("lastConvDate", false).where().eq("isContact", true).query();
			for (MemberInfoEntry member : members) {
				// Each member costs two more lookups through the activity.
				entries.add(new ConversationEntry(member,
						activity.getLatestPmForMember(member.getId()),
						activity.getNewPmCountForMember(member.getId())));
			}
		} catch (SQLException e) {
			// A SQLException stops the loop. Entries added before it are still returned and shown.
			e.printStackTrace();
		}
		return entries;
	}

	@Override
	protected void onPostExecute(List<ConversationEntry> entries) {
		activity.memberItems.addAll(entries);
		activity.adapter.notifyDataSetChanged();
		activity.progressBar.setVisibility(View.GONE);
		// Runs after the list is on screen.
		activity.refreshStaleProfiles();
	}
}

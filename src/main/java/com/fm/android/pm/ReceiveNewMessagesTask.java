/*
 * Appends messages that arrived during a sync to ConversationActivity's list. The background step
 * only stores the first parameter's list and sets the flag. The UI-thread step then adds that list
 * to the adapter, scrolls to the end, notifies global state of the new messages and marks the
 * conversation's messages as read.
 */
package com.fm.android.pm;

import android.os.AsyncTask;
import android.util.Log;

import com.fm.android.model.PersonalMessageEntry;

import java.sql.SQLException;
import java.util.List;

	class ReceiveNewMessagesTask extends AsyncTask<List<PersonalMessageEntry>, Long, Long>
	{
		final ConversationActivity activity;
		boolean hasNewMessages = false;
		List<PersonalMessageEntry> newMessages = null;

		ReceiveNewMessagesTask( ConversationActivity act ) {
			activity = act;
		}

		@Override
		protected Long doInBackground( List<PersonalMessageEntry>... newItemsPerParameter )
		{
			return receiveMessages( newItemsPerParameter );
		}

		@Override
		protected void onPostExecute( Long result )
		{
			applyReceived( result );
		}
		
		protected Long receiveMessages( List<PersonalMessageEntry>... newItemsPerParameter ) {
			// With no parameters the task returns early and leaves the flag false.
			if( newItemsPerParameter.length == 0 )
				return (long) 0;
			
			newMessages = newItemsPerParameter[0];
			hasNewMessages = true;
			
			Log.d("ConvActivity", String.format("ReceiveNewMsgTask Length = [%d]", newItemsPerParameter.length));

			synchronized (activity.adapter) {
			}
			return (long) 0;
		}

		protected void applyReceived( Long result ) {
			activity.adapter.addAll(newMessages);
			activity.adapter.notifyDataSetChanged();
			if( hasNewMessages ) {
				activity.memberList.setSelection(activity.memberList.getAdapter().getCount() - 1);
				activity.globalState.notifyNewMessages();
			}
			activity.memberList.invalidate();
			try {
				// An SQLException here is printed and does not undo the update to the list.
				activity.markMessagesRead();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	};

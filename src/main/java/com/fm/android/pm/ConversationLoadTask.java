/*
 * Loads one conversation's messages from the database off the UI thread and feeds them to
 * ConversationActivity's adapter. doInBackground queries rows newer than the last row the adapter
 * holds and publishes them one at a time. onProgressUpdate appends each published row to the
 * adapter on the UI thread, and onPostExecute refreshes the list. When an incremental load finds
 * rows, the list scrolls to the end and the notification sound plays.
 */
package com.fm.android.pm;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.fm.android.cache.ImageCache;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.net.ApiClient;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

	class ConversationLoadTask extends AsyncTask<Object, PersonalMessageEntry, Long>
	{
		final ConversationActivity activity;
		/**
		 * Set only on an incremental load that found rows, and read after loading in
		 * finishLoading.
		 */
		boolean hasNewMessages = false;

		ConversationLoadTask(ConversationActivity act) {
			activity = act;
		}

		@Override
		protected Long doInBackground( Object... parameters )
		{
			return loadMessages( parameters );
		}

		@Override
		protected void onPostExecute( Long result )
		{
			finishLoading( result );
		}

		@Override
		protected void onProgressUpdate( PersonalMessageEntry... entries )
		{
			addMessages( entries );
		}
		
		protected Long loadMessages( Object... parameters ) {
			int newMessageCount = 0;
			// Held across the whole load so other code that locks the adapter waits until loading
			// is done.
			synchronized (activity.adapter) {
				Long lastId = (long) 0;
				// lastId stays 0 for an empty adapter, so the first load fetches every row. If the
				// last row has id 40, only rows with id greater than 40 are fetched.
				if( activity.adapter.getCount() > 0 ) {
					int lastIdx = activity.adapter.getCount() - 1;
					PersonalMessageEntry lastItem = activity.adapter.getItem(lastIdx);
					lastId = lastItem.getId();
				}
				List<PersonalMessageEntry> items = new ArrayList<PersonalMessageEntry>();
				try {
					// Sorted by sent time and then id, both ascending. Limited to the
					// conversation's member.
					items = activity.personalMessageDao.queryBuilder()
						.orderBy("senttime", true).orderBy("id", true)
						.where().eq("member_id", activity.params.memberId).and().gt("id", lastId)			
						.query();
					for(int i = 0; i < items.size(); i++) {
						PersonalMessageEntry item = items.get(i);
						// Each row goes to the UI thread to be added to the adapter; the unread
						// count is used only for the log.
						publishProgress(item);
						if(item.getReadTime() == null)
							newMessageCount++;
					}
					
					Log.d("ConvActivity", String.format("newCount = %d", newMessageCount));
					
					// A first load (lastId 0) never sets the flag, so opening a conversation
					// neither scrolls nor plays a sound.
					if( !(lastId == 0) && items.size() > 0 )
						hasNewMessages = true;
					activity.markMessagesRead();
					
				} catch (SQLException e) {
					e.printStackTrace();
					Log.w("ConvActivity", "SQLException when loading memberItems.");
				}

				// The published rows may not be in the adapter yet, so the loaded list is read.
				if( items.size() > 0 ) {
					MemberInfoEntry memberInfoEntry = items.get(0).getUser();

					ApiClient apiClient = ApiClient.getRawInstance();
					ImageCache imageCache = ImageCache.getInstance();
					// The thumbnail for the first loaded row's user is fetched and saved only when
					// the loader returns bytes.
					byte[] photoTb = activity.imageLoader.loadImage(apiClient, memberInfoEntry.getPhotoTbUrl(), imageCache);
					if( photoTb != null ) {
						memberInfoEntry.setPhotoTb(photoTb);
						activity.memberInfoDao.update(memberInfoEntry);
					}
				}
				
				Log.d("ConvActivity", "memberItems.size() = " + activity.adapter.getCount());
			}
			
			// Always 0, whatever was loaded.
			return (long) 0;
		}

		protected void addMessages( PersonalMessageEntry... entries ) {
			activity.adapter.addAll(entries);
			super.onProgressUpdate(entries);
		}
		
		protected void finishLoading( Long result ) {
			activity.adapter.notifyDataSetChanged();
			if( hasNewMessages ) {
				// Scrolls to the last adapter position.
				activity.memberList.setSelection(activity.memberList.getAdapter().getCount() - 1);
				// Play default notification sound
				try {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
					r.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activity.memberList.invalidate();
		}
		
	};

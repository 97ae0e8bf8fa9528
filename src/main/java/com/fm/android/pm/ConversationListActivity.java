/*
 * Shows conversations in a list whose adapter is backed by memberItems, and keeps each
 * conversation's cached member profile current. refreshStaleProfiles requests profiles for members
 * whose cached data is old or incomplete. The profile and thumbnail callbacks find the cached
 * entry by member id, update it, persist it through memberInfoDao and refresh the adapter. The
 * action bar shows badge counts for new personal messages and friend invitations, and its friend
 * invitation item opens FIMainActivity.
 */
package com.fm.android.pm;

import org.apache.commons.lang3.StringUtils;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.framework.Callback;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.service.SyncService;
import com.fm.service.MemberInfo;
import com.fm.service.ViewProfileResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationListActivity extends OrmLiteActivity implements Callback {
	private PlaceholderSerializable memberListState;
	ProgressBar progressBar;
	TextView pmCountView;
	TextView fiCountView;

	/**
	 * Shared with the adapter, so changing an entry here changes what the list draws. Callbacks
	 * for members missing from this list find no entry.
	 */
	List<ConversationEntry> memberItems;
	ArrayAdapter<ConversationEntry> adapter;
	ListView memberListView;

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stored under the class name of its type, so restoring code must read it back with that
		// same key.
		state.putSerializable(PlaceholderSerializable.class.getName(), memberListState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar();

		setContentView(R.layout.conversation_list);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setProgress(0);
		
		memberItems = new ArrayList<ConversationEntry>();
		adapter = new ConversationListAdapter(this, R.layout.conversation_list_item, memberItems);
		memberListView = (ListView) findViewById(R.id.memberList);
		memberListView.setAdapter(adapter);
		
		// Started only after the adapter is attached to the list view.
		new LoadContactsTask(this).execute(new Object());
	}

	/**
	 * Linear scan that returns the first entry with a matching id. Returns null on an empty list
	 * or when no entry matches.
	 */
	private MemberInfoEntry findEntryById(int memberId) {
		MemberInfoEntry miEntry;
		for (ConversationEntry conv : memberItems) {
			miEntry = conv.getMember();
			if( miEntry.getId() == memberId )
				return miEntry;
		}
		return null;
	}
		
	/**
	 * The first loop only logs each entry. The second loop requests a profile for each entry that
	 * passes neither freshness test below.
	 */
	public void refreshStaleProfiles() {
		int i = 0;
		for (ConversationEntry conv : memberItems) {
			MemberInfoEntry miEntry = conv.getMember();
			Log.d("ConvListActivity", "memberItems["+(i++)+"]="+miEntry.toString());
		}
	
		
		long curTime = System.currentTimeMillis();
		// 60 * 60 * 24 * 1000 = 86,400,000 ms, which is one day.
		long staleTime = 60 * 60 * 24 * 1000;
	
		for (ConversationEntry conv : memberItems) {
			MemberInfoEntry miEntry = conv.getMember();
			// && binds tighter than ||, so an entry is skipped when it has a timestamp at most a
			// day old, or when it has a thumbnail and a non-blank nickname. For example, an entry
			// updated 30 hours ago with a photo and a nickname is skipped, while the same entry
			// with no photo is refreshed.
			if( miEntry.getLastUpdateDate() != null && (curTime - miEntry.getLastUpdateDate().getTime() <= staleTime) ||	// Info not stale  
				miEntry.getPhotoTb() != null && !StringUtils.isBlank(miEntry.getNickname()) )	{		// Info present and not empty 
				continue;
			}
			// Otherwise, update profile
			loadProfileById(miEntry.getId());
		}
	}

	@Override
	public void onViewProfileSuccess(MemberInfo member, ViewProfileResponse rsp) {
		// Copies the nickname, when the response has one, into the cached entry, marks it as a
		// contact, stamps the update time and persists it. If the member is not in the list,
		// nothing is stored, but the list is still refreshed.
		super.onViewProfileSuccess(member, rsp);
		// Null when the member is not in memberItems; every use of it below is guarded.
		MemberInfoEntry miEntry = findEntryById(member.getId());
		MemberInfo rsp_memberInfo = rsp.getMemberInfo();

		long curTime = System.currentTimeMillis();
		long staleTime = 60 * 60 * 24 * 1000;

		if (rsp_memberInfo != null) {
			// Load Thumbnail Photo here
			if( rsp_memberInfo.getPhotoTbUrl() != null && miEntry != null && miEntry.isPhotoTbMissing() &&
					(miEntry.getLastUpdateDate() == null || curTime - miEntry.getLastUpdateDate().getTime() > staleTime) ) {
				loadPhotoTbThumbnail(rsp_memberInfo);
			}

			if( miEntry != null ) {
				// A response without a nickname keeps the cached one.
				if( rsp_memberInfo != null && rsp_memberInfo.getBasicInfo().getNickName() != null ) {
					miEntry.setNickname( rsp_memberInfo.getBasicInfo().getNickName() );
				}
				miEntry.setContact(true);
				miEntry.setLastUpdateDate(new Date());
				memberInfoDao.update(miEntry);
			}
		}
		// Runs even when no entry was found or changed.
		adapter.notifyDataSetChanged();
	}

	@Override 
	public void onViewProfileError(MemberInfo member, ViewProfileResponse rsp) {
		super.onViewProfileError(member, rsp);
		Log.d("ConvListActivity", "View Profile Request Rejcted for memberid = [" + member.getId() + "], reqson = [" + rsp.getRtnCode() + "]");
	}
	
	@Override 
	public void onThumbnailSuccess(MemberInfo member, byte[] photoTb) {
		super.onThumbnailSuccess(member, photoTb);
		// A null image still sets the timestamp and persists the entry, which keeps it out of
		// refreshStaleProfiles for a day.
		MemberInfoEntry miEntry = findEntryById(member.getId());

		if( photoTb != null ) {
			// The image is also set on the callback's member object, along with the cached entry.
			member.setPhotoTb(photoTb);
			miEntry.setPhotoTb(photoTb);
			miEntry.setPhotoTbUrl(member.getPhotoTbUrl());
			miEntry.setPhotoUrl(member.getPhotoUrl());
		}
		miEntry.setLastUpdateDate(new Date());
		memberInfoDao.update(miEntry);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
	  super.onResume();
	  // Paired with the unregister in onPause, so sync broadcasts reach this screen only while it
	  // is resumed.
	  LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("SyncServiceBroadcast"));
	}

	@Override
	protected void onPause() {
	  super.onPause();
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
	}


	private BroadcastReceiver syncReceiver = new SyncService.Receiver() {
		@Override
		public void onListsReceived(List<PersonalMessageEntry> newItems, List<FriendInvitationEntry> newInvitations) {
		}
	};

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.men_member_action_menu, menu);

		final MenuItem pmItem = menu.findItem(R.id.action_conversation);

        // Assigned before onRefresh so the first badge update has a view to draw into.
        pmCountView = (TextView)pmItem.getActionView().findViewById(R.id.txtPMNotificationCnt);
		
		onRefresh();
			
		// A custom action view takes its own clicks. This forwards them to the menu item so that
		// onOptionsItemSelected still runs.
		pmItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(pmItem.getItemId(), 0);
            }
        });

		final MenuItem fiItem = menu.findItem(R.id.action_fi);

        fiCountView = (TextView)fiItem.getActionView().findViewById(R.id.txtFINotificationCnt);

		// Fills the friend invitation badge, now that fiCountView is set.
		onClear();
		
		fiItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.performIdentifierAction(fiItem.getItemId(), 0);
            }
        });

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the friend invitation item is handled here; every other item goes to the
		// superclass.
		if (item.getItemId() == R.id.action_fi) {
			startActivity(new Intent(this, FIMainActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override 
	public void onRefresh() {
		long pmCount = getNewPmCount();
		showBadgeCount( pmCount, pmCountView );
	}

	@Override 
	public void onClear() {
		long fiCount = getNewFriendInviteCount();
		showBadgeCount( fiCount, fiCountView );
	}
	
	/**
	 * Does nothing when the view is null, which is the case before the menu has been created.
	 */
	public void showBadgeCount( long pmCount, TextView txtNotification ) {
      Log.d( "ConvListActivity", String.format("onPMNotificationChange: pmCount = %d, txtNotification="+txtNotification, pmCount));

		if( txtNotification != null ) {
			if( pmCount == 0 ) {
				txtNotification.setVisibility(View.GONE);
			} else {
				txtNotification.setVisibility(View.VISIBLE);
				// Counts from 1 to 99 are shown as numbers. For example, 5 shows "5" and 150 shows
				// "99+". A count of 0 hides the badge.
				if( pmCount < 100 ) { 
					txtNotification.setText( pmCount + "" );
				} else { 
					txtNotification.setText( "99+" );
				}
			}
		}
	}
	
}

/*
 * Shows pending friend invitations in a list driven by FriendInvitationAdapter. The adapter
 * reports reply and profile taps back to this activity. Those taps are passed to
 * FriendInvitationFragment's static helpers, together with the invitation DAO and the adapter, so
 * the reply handling is shared with the fragment. A loading task started in onCreate fills the
 * list. While the activity is resumed, a sync receiver logs how many new messages arrived.
 */
package com.fm.android.pm;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fm.android.R;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.service.SyncService;

import java.util.ArrayList;
import java.util.List;

public class FIListActivity extends OrmLiteActivity implements ReplyListener, ProfileListener {
	private EmptyMarkerSerializable savedState;
	ProgressBar progressBar;

	private List<FriendInvitationEntry> items;
	ArrayAdapter<FriendInvitationEntry> adapter;

	ListView memberListView;
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stored under the class name of its type, so restoring code must use the same key.
		state.putSerializable(EmptyMarkerSerializable.class.getName(), savedState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar();

		setContentView(R.layout.fi_list);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressBar.setProgress(0);
		
		items = new ArrayList<FriendInvitationEntry>();
		// The listeners must be set on the adapter before it reaches the list view.
		adapter = new FriendInvitationAdapter(this, R.layout.fi_list_item, items, globalState);
		((FriendInvitationAdapter) adapter).setReplyListener(this);
		((FriendInvitationAdapter) adapter).setProfileListener(this);
		
		memberListView = (ListView) findViewById(R.id.memberList);
		memberListView.setAdapter(adapter);
		
		new LoadFriendListTask(this).execute(new Object());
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
            Log.d("ConvListActivity", "new count = " + newItems.size());
        }
    };

	@Override
	public void onReply(FriendInvitationEntry entry, String acceptance) {
		// The adapter is passed so the helper can update the shown list after replying.
		FriendInvitationFragment.reply(this, friendInvitationDao, adapter, entry, acceptance);
	}

	@Override
	public void onProfileRequested(MemberInfoEntry member) {
		FriendInvitationFragment.showProfile(this, member);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.men_member_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Test screen over the local database. Clear deletes every row, one at a time, from the
 * conversation list, personal message, member info and friend invitation tables. Show prints each
 * member info entry's text form. The DAOs used by the buttons are fetched from the helper in
 * onCreate, before the listeners are attached.
 */
package com.fm.android.pm;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fm.android.R;
import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.ConversationListEntry;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;

import java.util.Iterator;
import java.util.List;

public class PMTestActivity extends OrmLiteActivity {
	@SuppressWarnings("unused")
	static final String TAG = PMTestActivity.class.getSimpleName();

	TextView textView;
	Button clearButton;
	Button showButton;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		// The home-as-up arrow is turned off for this screen.
		actionBar.setDisplayHomeAsUpEnabled(false);

		setContentView(R.layout.pm_test);
		textView = (TextView)findViewById(R.id.txtText);
		
		pmDao = getHelper().getSimpleDataDao();
		personalMessageDao = getHelper().getPmEntryDao();
		memberInfoDao = getHelper().getMemberInfoDao();
		friendInvitationDao = getHelper().getFIEntryDao();
		
		clearButton =(Button)findViewById(R.id.btnClear);
		clearButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View arg0) {
				// Each table is read in full and then each row is deleted in turn.
				List<ConversationListEntry> cItems = conversationListDao.queryForAll();
				for(ConversationListEntry item : cItems) {
					conversationListDao.delete(item);
				}
				
				Iterator<PersonalMessageEntry> iter = personalMessageDao.queryForAll().iterator();
				while(iter.hasNext()) {
					PersonalMessageEntry item = iter.next();
					personalMessageDao.delete(item);
				}

				
				List<MemberInfoEntry> miEntries = memberInfoDao.queryForAll();

				for (MemberInfoEntry item : miEntries) {
					memberInfoDao.delete(item);
				}
				
				
				List<FriendInvitationEntry> fiEntries = friendInvitationDao.queryForAll();
				for (FriendInvitationEntry item : fiEntries) {
					friendInvitationDao.delete(item);
				}
				
				// Runs only if every delete above completed without throwing.
				textView.setText("Cleared.");
			}
		});
		
		showButton =(Button)findViewById(R.id.btnShow);
		showButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View arg0) {
				
				StringBuffer text = new StringBuffer();
				Iterator<MemberInfoEntry> iter = memberInfoDao.queryForAll().iterator();
				while(iter.hasNext()) {
					MemberInfoEntry miEntry = iter.next();
					// Entries are separated by blank lines.
					text.append("miEntry = " + "" + miEntry.toString() + "\n\n");
				}
				textView.setText(text.toString());
			}
		});	
	}
	
	@Override public boolean onNavigateUp() {
		// Navigating up closes this screen and returns false.
		finish();
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.member_profile_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is consumed here and nothing is done with it.
		return true;
	}
}

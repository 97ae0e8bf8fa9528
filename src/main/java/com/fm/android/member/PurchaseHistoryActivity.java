/*
 * Lists every in-app billing entry stored in the local database, read once in onCreate through the
 * inherited DAO. The action bar offers a help item that opens the server's help page in a web
 * activity, and navigating up closes the screen.
 */
package com.fm.android.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.fm.android.R;
import com.fm.android.WebActivity;
import com.fm.android.framework.OrmLiteFragmentActivity;
import com.fm.android.model.IABEntry;
import com.fm.android.cache.ImageCache;

import java.util.List;

import roboguice.inject.ContentView;

@ContentView(R.layout.purchase_history_layout)
public class PurchaseHistoryActivity extends OrmLiteFragmentActivity {

	ImageCache imageCache = ImageCache.getInstance();
	static final String TAG = PurchaseHistoryActivity.class.getSimpleName();
	List<IABEntry> purchases;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globalState.trackScreen("/" + PurchaseHistoryActivity.class.getSimpleName());

		getActionBar().setDisplayHomeAsUpEnabled(false);
		
		// Entries are loaded once, so purchases stored while the screen is open are not shown
		// until it is created again.
		purchases = iabEntryDao.queryForAll();
		PurchaseHistoryAdapter adapter = new PurchaseHistoryAdapter(getActivity(), purchases);

		ListView container = (ListView) findViewById(R.id.container);
		container.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageCache.getInstance().getMemberInfo();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.profile_status_action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case R.id.action_help:
			Intent detail = new Intent(this, WebActivity.class);
			// The help URL is the configured server base URL followed by a fixed path.
			detail.putExtra("URL", getString(R.string.server_base_url) + "m/staticpage/help");
			startActivity(detail);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onNavigateUp() {
		// Finishes this activity directly, so up navigation just returns to whatever screen is
		// beneath it.
		finish();
		return false;
	}
}

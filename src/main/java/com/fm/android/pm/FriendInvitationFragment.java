/*
 * Builds one invitation list. onCreate takes the tab's FilterState from the arguments, falling
 * back to saved state and then to INBOX. onActivityCreated connects an empty list to the adapter
 * and starts LoadEntriesTask, which fills it from the local database. While resumed, a
 * SyncReceiver adds newly synced entries. The inherited profile and thumbnail callbacks store
 * fetched photos on the members of matching rows.
 */
package com.fm.android.pm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.display.ImageLoader;
import com.fm.android.framework.MemberFragment;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.net.ApiClient;
import com.fm.service.MemberInfo;
import com.fm.service.ViewProfileResponse;
import com.fm.service.pm.ReplyFIRequest;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * One invitation tab, filtered by the FilterState in its arguments. Replies go to the server, and
 * profile requests go to MainActivity, started again with the member when it is not the host;
 * FIListActivity's list does the same through reply and showProfile.
 */
public class FriendInvitationFragment extends MemberFragment implements ReplyListener, ProfileListener {
	/**
	 * Handed to the adapter as its storage, so adapter changes show up here as well.
	 */
	private List<FriendInvitationEntry> entries;
	FriendInvitationAdapter adapter;
	ListView listView;

	ProgressBar progressBar;

	ImageLoader imageLoader;

    FilterState filter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fi_list, container, false);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments must not be null here; createTabFragment always supplies a bundle.
        filter = (FilterState) bundle.getSerializable(FilterState.class.getName());
        if (filter == null) {
            if (savedInstanceState != null) {
                // Saved state is read under the same class-name key, and only when the arguments
                // carry no filter.
                filter = (FilterState) savedInstanceState.get(FilterState.class.getName());
            }
            if (filter == null) {
                filter = new FilterState();
                filter.mode = FilterMode.INBOX;
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so sync updates only reach a visible
     * list.
     */
    private BroadcastReceiver syncReceiver = new SyncReceiver(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		progressBar.setProgress(0);

		imageLoader = new ImageLoader(getActivity());
		entries = new ArrayList<FriendInvitationEntry>();
		adapter = new FriendInvitationAdapter(getActivity(), R.layout.fi_list_item, entries, globalState);
		adapter.setReplyListener(this);
		adapter.setProfileListener(this);

		listView = (ListView) getView().findViewById(R.id.memberList);

		listView.setAdapter(adapter);

		// Started only after the adapter, list view and progress bar exist, since the task's
		// callbacks touch all three.
		new LoadEntriesTask(this).execute(new Object());
	}

	/**
	 * LoadEntriesTask fetches only ids greater than this, so at 0 every entry with a positive id
	 * qualifies.
	 */
	long lastId = 0;

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				syncReceiver,
				new IntentFilter("SyncServiceBroadcast"));
		// The screen name includes the mode, for example /FriendInvitationFragment/INBOX.
		globalState.trackScreen("/" + FriendInvitationFragment.class.getSimpleName() + "/" + filter.mode);
    }

    @Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				syncReceiver);
	}

    @Override
    public void onReply(FriendInvitationEntry entry, final String acceptance) {
        reply(getActivity(), friendInvitationDao, adapter, entry, acceptance);
    }

    /** Sends the reply; on success the entry, its row and the database take the acceptance. */
    static void reply(Context context, RuntimeExceptionDao<FriendInvitationEntry, Long> friendInvitationDao,
            ArrayAdapter<FriendInvitationEntry> adapter, FriendInvitationEntry entry, final String acceptance) {
        Log.d("FIListFragment", String.format("onReply(id = [%d], acceptence=[%s])", entry.getId(),
                acceptance));

        ReplyFIRequest req = new ReplyFIRequest(entry.getId(), acceptance);

        // The post is asynchronous, and the entry changes only in ReplyResponseHandler once the
        // server reports success, so a failed reply leaves the row pending.
        ApiClient.getDefaultInstance().asyncPostJson(
                context,
                "json/pm/FIServiceV3/Reply",
                gson.toJson(req),
                new ReplyResponseHandler(context, friendInvitationDao, adapter, acceptance, entry));
    }

    @Override
    public void onProfileRequested(MemberInfoEntry member) {
        showProfile(getActivity(), member);
    }

    static void showProfile(Activity host, MemberInfoEntry member) {
        if (host instanceof MainActivity) {
            MainActivity activity = (MainActivity) host;
            activity.showMemberProfile(member);
        } else {
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a
            // new one, and the member travels as an extra.
            host.startActivity(new Intent(host, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("PARAM_MEMBER_INFO_ENTRY", member));
        }
    }

    @Override
	public void onViewProfileSuccess(MemberInfo member, ViewProfileResponse response) {
		super.onViewProfileSuccess(member, response);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getMember().getId().intValue() == member.getId().intValue()) {
				Log.d("FIListFragment", String.format("viewProfileSuccess for %d", member.getId()));
				loadThumbnail(response.getMemberInfo());
				break;
			}
		}
	}

	@Override
	public void onThumbnailSuccess(MemberInfo member, byte[] photoBytes) {
		super.onThumbnailSuccess(member, photoBytes);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getMember().getId().intValue() == member.getId().intValue()) {
				Log.d("FIListFragment", String.format("getPhotoTb Success for %d", member.getId()));
				adapter.getItem(i).getMember().setPhotoTb(photoBytes);
				adapter.getItem(i).getMember().setPhotoTbUrl(member.getPhotoTbUrl());
				adapter.notifyDataSetChanged();
				memberInfoDao.update(adapter.getItem(i).getMember());
			}
		}
	}

	/**
	 * A linear scan of the adapter; SyncReceiver uses it to skip entries that are already listed.
	 */
	public boolean hasEntryWithId(long id) {
		for (int i = 0; i < adapter.getCount(); i++){
			if (adapter.getItem(i).getId() == id) {
				return true;
			}
		}
		return false;
	}
}

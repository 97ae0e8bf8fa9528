/*
 * Merges invitations from a sync broadcast into a fragment's list. Walking the list backwards
 * while inserting each one at index 0 keeps the received order at the top. Only entries that fit
 * the mode and are not already listed are added, and each is read again from the database by id.
 * MATCHED tabs receive none.
 */
package com.fm.android.pm;

import android.util.Log;

import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.service.SyncService;

import java.util.List;

class SyncReceiver extends SyncService.Receiver {
    final FriendInvitationFragment fragment;

    SyncReceiver(FriendInvitationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListsReceived(List<PersonalMessageEntry> pmelist,
                                List<FriendInvitationEntry> fielist) {
        Log.d("FIListFragment", "newFIEList count = " + fielist.size());
        for (int i = fielist.size() - 1; i >= 0; i--) {
            if (((fragment.filter.mode == FilterMode.INBOX && fielist.get(i).isSentByOther())
                || (fragment.filter.mode == FilterMode.SENT && fielist.get(i).isSentByUser())
                || (fragment.filter.mode == FilterMode.ALL))
                    && !fragment.hasEntryWithId(fielist.get(i).getId())) {
                fragment.adapter.insertEntry(fragment.friendInvitationDao.queryForId(fielist.get(i).getId()), 0);
            }
        }
        fragment.adapter.notifyDataSetChanged();
    }
}

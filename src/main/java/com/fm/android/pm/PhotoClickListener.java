/*
 * Sends a tap on a row's thumbnail to the adapter's profile listener, with the member of the entry
 * bound when the row was drawn.
 */
package com.fm.android.pm;

import android.view.View;

import com.fm.android.model.FriendInvitationEntry;

class PhotoClickListener implements View.OnClickListener {
    final FriendInvitationAdapter adapter;
    final FriendInvitationEntry entry;

    PhotoClickListener(FriendInvitationAdapter adapter, FriendInvitationEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        adapter.profileListener.onProfileRequested(entry.getMember());
    }
}

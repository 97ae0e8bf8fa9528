package com.fm.android.pm;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.fm.android.member.MemberProfileActivity;
import com.fm.android.model.FriendInvitationEntry;

/**
 * Opens the conversation with the row's member. Holds the entry shown when the row was bound, not
 * whatever item later sits at that position.
 */
class ProfileClickListener implements View.OnClickListener {
    final FriendInvitationEntry entry;
    final FriendInvitationAdapter adapter;

    ProfileClickListener(FriendInvitationAdapter adapter, FriendInvitationEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        ConversationArgs args = new ConversationArgs();
        args.memberId = entry.getMember().getId();
        adapter.context.startActivity(new Intent(adapter.context, ConversationActivity.class)
                .putExtra(ConversationArgs.class.getName(), args));
        Log.i("FIListAdapter", String.format("passing [%s] to [%s]",
                MemberProfileActivity.class.getSimpleName(), entry.getId() + ""));
    }
}

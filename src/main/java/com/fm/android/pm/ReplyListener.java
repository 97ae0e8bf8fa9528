package com.fm.android.pm;

import com.fm.android.model.FriendInvitationEntry;

/**
 * Receives a confirmed reply. The adapter passes ACCEPTED for accept and DECLINED for decline.
 */
public interface ReplyListener {
	void onReply(FriendInvitationEntry entry, String acceptance);
}

package com.fm.android.pm;

import com.fm.android.model.MemberInfoEntry;
import com.fm.android.model.PersonalMessageEntry;

/**
 * One row of the conversation list: the member, the latest message with that member (null when
 * none is stored) and the count of unread messages from that member.
 */
class ConversationEntry {
	private final MemberInfoEntry member;
	final PersonalMessageEntry latestMessage;
	final long newCount;

	ConversationEntry(MemberInfoEntry member, PersonalMessageEntry latestMessage, long newCount) {
		this.member = member;
		this.latestMessage = latestMessage;
		this.newCount = newCount;
	}

	public MemberInfoEntry getMember() {
		return member;
	}
}

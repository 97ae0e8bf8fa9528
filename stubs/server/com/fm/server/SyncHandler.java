package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.Response;
import com.fm.service.pm.FriendInvitationData;
import com.fm.service.pm.PersonalMessageData;
import com.fm.service.pm.UnsyncedFIResponse;
import com.fm.service.pm.UnsyncedMsgResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Web-service replacement, the background sync: json/pm/SyncService/{lastId} (messages) and
 * json/pm/SyncFIServiceV3/{lastId} (invitations), both directions, a page after lastId at a time.
 */
class SyncHandler {
	static final int PAGE = 20;
	private final Store store;

	SyncHandler(StubServer server) {
		store = server.store;
		server.get("json/pm/SyncService", this::messages);
		server.get("json/pm/SyncFIServiceV3", this::invitations);
	}

	Object messages(Call call) {
		Store.Member me = call.me();
		List<PersonalMessageData> datas = new ArrayList<PersonalMessageData>();
		for (Store.Message pm : unsynced(store.messages, me.id, call.intArg(0))) {
			datas.add(data(store, new PersonalMessageData(), pm, me));
		}
		UnsyncedMsgResponse response = new UnsyncedMsgResponse(Response.RC_SUCCESS);
		response.setPersonalMessageDatas(datas);
		return response;
	}

	Object invitations(Call call) {
		Store.Member me = call.me();
		List<FriendInvitationData> datas = new ArrayList<FriendInvitationData>();
		for (Store.Invitation fi : unsynced(store.invitations, me.id, call.intArg(0))) {
			FriendInvitationData data = data(store, new FriendInvitationData(), fi, me);
			data.setType(fi.type);
			data.setAcceptence(fi.acceptence);
			datas.add(data);
		}
		UnsyncedFIResponse response = new UnsyncedFIResponse(Response.RC_SUCCESS);
		response.setFriendInvitationDatas(datas);
		return response;
	}

	/** The item as the member's copy: user is the member, member the other party. */
	static <T extends PersonalMessageData> T data(Store store, T data, Store.Item item, Store.Member me) {
		Store.Member other = store.member(item.senderId == me.id ? item.recipientId : item.senderId);
		data.setId((long) item.id);
		data.setUserId(me.id);
		data.setMemberId(other.id);
		data.setMemberNickName(other.info.getBasicInfo().getNickName());
		data.setSenderId(item.senderId);
		data.setRecipientId(item.recipientId);
		data.setContent(item.content);
		data.setSentTime(item.sentTime);
		data.setSyncTime(new Date());
		return data;
	}

	/**
	 * The member's items after lastId that their sync has not taken yet; asking for the page after
	 * lastId confirms that it took those up to lastId.
	 */
	static <T extends Store.Item> List<T> unsynced(List<T> items, int memberId, int lastId) {
		List<T> page = new ArrayList<T>();
		for (T item : items) {
			if (!item.unsynced.contains(memberId)) {
				continue;
			}
			if (item.id <= lastId) {
				item.unsynced.remove(memberId);
			} else if (page.size() < PAGE) {
				page.add(item);
			}
		}
		return page;
	}
}

package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.NotifyInfo;
import com.fm.service.NotifyRequest;
import com.fm.service.NotifyResponse;
import com.fm.service.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Web-service replacement, notifications: json/NotifyService (COUNT; LIST after an id, newest
 * first, a page at a time; SYNC marks the member's notifications as seen).
 */
class NotifyHandler {
	private final Store store;

	NotifyHandler(StubServer server) {
		store = server.store;
		server.post("json/NotifyService", this::notify);
	}

	Object notify(Call call) {
		Store.Member me = call.me();
		NotifyRequest request = call.body(NotifyRequest.class);
		NotifyResponse response = new NotifyResponse(Response.RC_SUCCESS);
		response.setAction(request.getAction());
		List<Store.Notification> mine = new ArrayList<Store.Notification>();
		for (Store.Notification n : store.notifications) {
			if (n.memberId == me.id) {
				mine.add(0, n);
			}
		}
		switch (request.getAction()) {
		case COUNT:
			for (Store.Notification n : mine) {
				response.setMaxId(Math.max(response.getMaxId(), n.id));
				// new: not synced and after the id the app synced last; total: all not synced
				if (n.syncTime == null && n.id > request.getCountFromId()) {
					response.setNewCount(response.getNewCount() + 1);
				}
				if (n.syncTime == null) {
					response.setNewCountTotal(response.getNewCountTotal() + 1);
				}
			}
			return response;
		case LIST:
			List<Store.Notification> after = new ArrayList<Store.Notification>();
			for (Store.Notification n : mine) {
				if (n.id > request.getListFromId()) {
					after.add(n);
				}
			}
			List<NotifyInfo> infos = new ArrayList<NotifyInfo>();
			for (Store.Notification n : BlogHandler.page(after, request.getPageNum(), response)) {
				infos.add(info(n, me));
			}
			response.setNotifyInfos(infos);
			response.setListFromId(request.getListFromId());
			return response;
		default: // SYNC
			for (Store.Notification n : mine) {
				if (n.syncTime == null) {
					n.syncTime = new Date();
				}
			}
			return response;
		}
	}

	NotifyInfo info(Store.Notification n, Store.Member me) {
		NotifyInfo info = new NotifyInfo();
		info.setId(n.id);
		info.setMember(ProfileHandler.view(store, store.member(n.fromId), me));
		info.setTimestamp(n.timestamp);
		info.setSyncTime(n.syncTime);
		info.setType(n.type);
		Store.Post post = store.post(n.postId);
		if (n.type == NotifyInfo.Type.LIKE) {
			info.setLikeInfo(new NotifyInfo.LikeInfo());
			info.getLikeInfo().setBlogPostInfo(BlogHandler.info(store, post, me));
		} else {
			info.setPostReplyInfo(new NotifyInfo.PostReplyInfo());
			info.getPostReplyInfo().setBlogPostInfo(BlogHandler.info(store, post, me));
		}
		return info;
	}
}

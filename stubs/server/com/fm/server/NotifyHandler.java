package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.NotifyRequest;
import com.fm.service.NotifyResponse;
import com.fm.service.Response;

/**
 * Web-service replacement, notifications: json/NotifyService (COUNT).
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
		if (request.getAction() != NotifyRequest.Action.COUNT) {
			return new NotifyResponse(Response.RC_INVALID_PARAM);
		}
		NotifyResponse response = new NotifyResponse(Response.RC_SUCCESS);
		response.setAction(request.getAction());
		for (Store.Notification n : store.notifications) {
			if (n.memberId != me.id) {
				continue;
			}
			response.setMaxId(Math.max(response.getMaxId(), n.id));
			// new: after the id the app synced last; total: all the member's list has not synced
			if (n.id > request.getCountFromId()) {
				response.setNewCount(response.getNewCount() + 1);
			}
			if (n.syncTime == null) {
				response.setNewCountTotal(response.getNewCountTotal() + 1);
			}
		}
		return response;
	}
}

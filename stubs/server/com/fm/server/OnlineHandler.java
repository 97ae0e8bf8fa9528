package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.OnlineResponse;
import com.fm.service.Response;

import java.util.Date;
import java.util.Map;

/**
 * Web-service replacement, who is online: json/OnlineService, the members seen with a session
 * in the last minutes.
 */
class OnlineHandler {
	static final long ONLINE_MILLIS = 10 * 60 * 1000;
	private final Store store;

	OnlineHandler(StubServer server) {
		store = server.store;
		server.get("json/OnlineService", this::online);
	}

	Object online(Call call) {
		call.me();
		OnlineResponse response = new OnlineResponse(Response.RC_SUCCESS);
		long since = System.currentTimeMillis() - ONLINE_MILLIS;
		for (Map.Entry<Integer, Date> seen : store.lastSeen.entrySet()) {
			Integer gender = store.member(seen.getKey()).info.getBasicInfo().getGender();
			if (seen.getValue().getTime() < since || gender == null) {
				continue;
			}
			(gender == 2 ? response.getOnlineWomenSet() : response.getOnlineMenSet()).add(seen.getKey());
		}
		return response;
	}
}

package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.Response;
import com.fm.service.SystemResponse;

/**
 * Web-service replacement, system data: json/SystemService, the stored app config and the running
 * promotion (none unless one is stored).
 */
class SystemHandler {
	private final Store store;

	SystemHandler(StubServer server) {
		store = server.store;
		server.get("json/SystemService", this::system);
	}

	Object system(Call call) {
		SystemResponse response = new SystemResponse(Response.RC_SUCCESS);
		response.setAppConfigInfo(store.appConfig);
		response.setPromotionInfo(store.promotion);
		return response;
	}
}

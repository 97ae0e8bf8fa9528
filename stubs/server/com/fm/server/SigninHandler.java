package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.Response;
import com.fm.service.SigninRequest;
import com.fm.service.SigninResponse;

/**
 * Web-service replacement, sign-in by username and password: json/signinservice.
 */
class SigninHandler {
	private final Store store;

	SigninHandler(StubServer server) {
		store = server.store;
		server.post("json/signinservice", this::signin);
	}

	Object signin(Call call) {
		SigninRequest request = call.body(SigninRequest.class);
		Store.Member m = store.byUsername(request.getUsername());
		if (m == null) {
			return new SigninResponse(Response.RC_MEMBER_NOT_EXIST);
		}
		if (!m.password.equals(request.getPassword())) {
			return new SigninResponse(Response.RC_INVALID_PARAM);
		}
		call.signIn(m);
		SigninResponse response = new SigninResponse(Response.RC_SUCCESS);
		response.setId(m.id);
		response.setAppInitConfigDone(m.info.isAppInitConfigDone());
		return response;
	}
}

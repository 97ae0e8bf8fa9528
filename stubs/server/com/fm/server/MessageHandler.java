package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.Response;
import com.fm.service.pm.PersonalMessageData;
import com.fm.service.pm.SendMsgRequest;
import com.fm.service.pm.SendMsgResponse;

import java.util.Collections;

/**
 * Web-service replacement, private messages: json/pm/SendService. A VIP member, a friend, or anyone
 * while the app config gives free VIP may message a member neither of them blocked. The message is
 * stored for both; the sender gets their copy in the reply, the recipient's sync hands on theirs.
 */
class MessageHandler {
	private final Store store;

	MessageHandler(StubServer server) {
		store = server.store;
		server.post("json/pm/SendService", this::send);
	}

	Object send(Call call) {
		Store.Member me = call.me();
		SendMsgRequest request = call.body(SendMsgRequest.class);
		Store.Member m = store.member(request.getMemberId());
		SendMsgResponse response = new SendMsgResponse(Response.RC_SUCCESS);
		String reason = null;
		if (m == null || m == me) {
			response.setRtnCode(Response.RC_MEMBER_NOT_EXIST);
			reason = "No such member.";
		} else if (request.getContent() == null || request.getContent().trim().isEmpty()) {
			response.setRtnCode(Response.RC_INVALID_PARAM);
			reason = "The message is empty.";
		} else if (me.blocked.contains(m.id) || m.blocked.contains(me.id)) {
			response.setRtnCode(Response.RC_INVALID_PARAM);
			reason = "One of you has blocked the other.";
		} else if (!MemberHandler.isVip(me) && !store.isFriend(me.id, m.id) && !store.appConfig.isFreeVIP()) {
			response.setRtnCode(Response.RC_SERVICE_REQUIRE_VIP);
			reason = "Messages to members who are not your friends need VIP membership.";
		}
		if (reason != null) {
			response.setErrors(Collections.singletonList(reason));
			return response;
		}
		Store.Message pm = store.addMessage(me.id, m.id, request.getContent());
		pm.unsynced.remove(me.id);
		response.setPersonalMessageData(SyncHandler.data(store, new PersonalMessageData(), pm, me));
		return response;
	}
}

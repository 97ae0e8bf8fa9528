package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.MemberAPIRequest;
import com.fm.service.MemberAPIResponse;
import com.fm.service.MembershipInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.Response;
import com.fm.service.pm.ReplyFIRequest;
import com.fm.service.pm.ReplyFIResponse;
import com.fm.service.pm.SendFIRequest;
import com.fm.service.pm.SendFIResponse;

import java.util.Date;

/**
 * Web-service replacement, what a member does on another's profile: json/pm/FIServiceV3/Invite
 * (type 1 with a message: free for VIP members, a token for others; types 5 and 6, the free
 * invite: a complete profile with an approved photo; type 3, asking for the contacts: a friend),
 * stored for both members, whose syncs hand it on; json/pm/FIServiceV3/Reply (the invitee's answer,
 * "a" making them friends or "d", handed on the same way); and json/MemberAPIService (BLOCK,
 * UNBLOCK, REPORT_ABUSE).
 */
class MemberHandler {
	/** A member without tokens gets one this long after using the last. */
	static final long TOKEN_PERIOD = 24L * 60 * 60 * 1000;
	private final Store store;

	MemberHandler(StubServer server) {
		store = server.store;
		server.post("json/pm/FIServiceV3/Invite", this::invite);
		server.post("json/pm/FIServiceV3/Reply", this::reply);
		server.post("json/MemberAPIService", this::memberApi);
	}

	Object invite(Call call) {
		Store.Member me = call.me();
		SendFIRequest request = call.body(SendFIRequest.class);
		Store.Member m = store.member(request.getMemberId());
		int type = request.getType();
		boolean vip = isVip(me);
		int rc = Response.RC_SUCCESS;
		if (m == null || m == me) {
			rc = Response.RC_MEMBER_NOT_EXIST;
		} else if (type == 3 && !store.isFriend(me.id, m.id)) {
			rc = Response.RC_FRIEND_REQUIRED;
		} else if (type != 3 && store.isFriend(me.id, m.id)) {
			rc = Response.RC_FI_ALREADY_ACCEPTED;
		} else if (invited(store, me.id, m.id, type, "p")) {
			rc = Response.RC_FI_ALREADY_SENT;
		} else if (type != 3 && !(type == 1 && vip) && !me.info.isComplete()) {
			rc = Response.RC_PROFILE_REQUIRED;
		} else if (type != 3 && !(type == 1 && vip) && !me.info.isPhotoApproved()) {
			rc = Response.RC_PHOTO_REQUIRED;
		} else if (type == 1 && !vip) {
			tokens(me);
			if (me.freeToken <= 0) {
				rc = Response.RC_NO_TOKEN;
			} else if (--me.freeToken == 0) {
				me.nextToken = new Date(System.currentTimeMillis() + TOKEN_PERIOD);
			}
		}
		if (rc == Response.RC_SUCCESS) {
			store.addInvitation(me.id, m.id, type, request.getContent());
		}
		SendFIResponse response = new SendFIResponse(rc);
		response.setSecToNextToken(tokens(me));
		response.setTokenCount(me.freeToken);
		return response;
	}

	/** Answers a pending invitation to the member; accepting a type 5 one takes a VIP member. */
	Object reply(Call call) {
		Store.Member me = call.me();
		ReplyFIRequest request = call.body(ReplyFIRequest.class);
		String answer = request.getAcceptance();
		Store.Invitation fi = null;
		for (Store.Invitation i : store.invitations) {
			if (i.id == request.getId() && i.recipientId == me.id) {
				fi = i;
			}
		}
		int rc = Response.RC_SUCCESS;
		if (fi == null) {
			rc = Response.RC_RECORD_NOT_FOUND;
		} else if (!"a".equals(answer) && !"d".equals(answer)) {
			rc = Response.RC_INVALID_PARAM;
		} else if (!"p".equals(fi.acceptence)) {
			rc = Response.RC_FI_ALREADY_ACCEPTED;
		} else if (fi.type == 5 && "a".equals(answer) && !isVip(me)) {
			rc = Response.RC_SERVICE_REQUIRE_VIP;
		} else {
			fi.acceptence = answer;
			fi.touch();
		}
		return new ReplyFIResponse(rc);
	}

	Object memberApi(Call call) {
		Store.Member me = call.me();
		MemberAPIRequest request = call.body(MemberAPIRequest.class);
		Store.Member m = store.member(request.getMemberId());
		MemberAPIResponse response = new MemberAPIResponse(m == null ? Response.RC_MEMBER_NOT_EXIST : Response.RC_SUCCESS);
		response.setAction(request.getAction());
		response.setMemberId(request.getMemberId());
		if (m == null) {
			return response;
		}
		switch (request.getAction()) {
		case BLOCK:
			me.blocked.add(m.id);
			break;
		case UNBLOCK:
			me.blocked.remove(m.id);
			break;
		case REPORT_ABUSE:
			m.abuseReports.add(request.getAbuseInfo());
			break;
		default:
			response.setRtnCode(Response.RC_INVALID_PARAM);
		}
		return response;
	}

	/**
	 * An invitation of this kind (5 and 6 are both the free invite) from one to the other, in this
	 * state: "p" pending, "a" accepted.
	 */
	static boolean invited(Store store, int from, int to, int type, String acceptence) {
		for (Store.Invitation fi : store.invitations) {
			if (fi.senderId == from && fi.recipientId == to && acceptence.equals(fi.acceptence)
					&& (fi.type == type || fi.type >= 5 && type >= 5)) {
				return true;
			}
		}
		return false;
	}

	/** Hands out the free token that is due; the seconds until the next one, 0 when none is pending. */
	static int tokens(Store.Member m) {
		long left = m.nextToken == null ? 0 : m.nextToken.getTime() - System.currentTimeMillis();
		if (m.nextToken != null && left <= 0) {
			m.freeToken = 1;
			m.nextToken = null;
		}
		return left > 0 ? (int) ((left + 999) / 1000) : 0;
	}

	static boolean isVip(Store.Member m) {
		MembershipInfo membership = m.info.getMembershipInfo();
		return membership != null && membership.getType() == MembershipTypeInfo.VIP
				&& (membership.getValidTo() == null || membership.getValidTo().after(new Date()));
	}
}

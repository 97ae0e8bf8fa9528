package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.AppInitConfigRequest;
import com.fm.service.FacebookSigninRequest;
import com.fm.service.FacebookSignupRequest;
import com.fm.service.FacebookSignupResponse;
import com.fm.service.GoogleSigninRequest;
import com.fm.service.GoogleSignupRequest;
import com.fm.service.GoogleSignupResponse;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberContact;
import com.fm.service.MemberFriendReq;
import com.fm.service.MemberInfo;
import com.fm.service.MembershipInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.Response;
import com.fm.service.SigninRequest;
import com.fm.service.SigninResponse;

/**
 * Web-service replacement, sign-in by username and password: json/signinservice; by Google or
 * Facebook: json/googleSigninService, json/facebookSigninService, and sign-up of a new member
 * with such an account: json/googleSignupService, json/facebookSignupService; the first-run config
 * that a new member does next: json/AppInitConfigService. The sign-in stand-ins' tokens name their account ("google-token:" +
 * e-mail, "facebook-token:" + user id), so a member's account is kept as that token.
 */
class SigninHandler {
	static final String GOOGLE = "google-token:";
	static final String FACEBOOK = "facebook-token:";
	private final Store store;

	SigninHandler(StubServer server) {
		store = server.store;
		server.post("json/signinservice", this::signin);
		server.post("json/googleSigninService", call -> signin(call,
				call.body(GoogleSigninRequest.class).getAccessToken(), GOOGLE, new SigninResponse(Response.RC_SUCCESS)));
		server.post("json/facebookSigninService", call -> signin(call,
				call.body(FacebookSigninRequest.class).getAccessToken(), FACEBOOK, new SigninResponse(Response.RC_SUCCESS)));
		server.post("json/googleSignupService", this::googleSignup);
		server.post("json/facebookSignupService", this::facebookSignup);
		server.post("json/AppInitConfigService", this::initConfig);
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
		return signedIn(call, m, new SigninResponse(Response.RC_SUCCESS));
	}

	Object googleSignup(Call call) {
		GoogleSignupRequest request = call.body(GoogleSignupRequest.class);
		return signup(call, request.getAccessToken(), GOOGLE, request.getEmail(), new GoogleSignupResponse(Response.RC_SUCCESS));
	}

	Object facebookSignup(Call call) {
		FacebookSignupRequest request = call.body(FacebookSignupRequest.class);
		return signup(call, request.getAccessToken(), FACEBOOK, request.getEmail(), new FacebookSignupResponse(Response.RC_SUCCESS));
	}

	Object initConfig(Call call) {
		MemberInfo info = call.me().info;
		AppInitConfigRequest request = call.body(AppInitConfigRequest.class);
		info.setBasicInfo(EditHandler.merge(info.getBasicInfo(), request.getBasicInfo(), MemberBasicInfo.class));
		info.setFriendReq(EditHandler.merge(info.getFriendReq(), request.getFriendReq(), MemberFriendReq.class));
		info.setAppInitConfigDone(true);
		return new Response(Response.RC_SUCCESS);
	}

	/** RC_MEMBER_NOT_EXIST while no member has the token's account. */
	SigninResponse signin(Call call, String token, String kind, SigninResponse response) {
		if (token == null || !token.startsWith(kind)) {
			response.setRtnCode(Response.RC_INVALID_PARAM);
			return response;
		}
		Store.Member m = store.byAccount(token);
		if (m == null) {
			response.setRtnCode(Response.RC_MEMBER_NOT_EXIST);
			return response;
		}
		return signedIn(call, m, response);
	}

	/**
	 * A new member of the account, with the request's e-mail as contact and the first-run config
	 * still to do; refused for an account that has one.
	 */
	SigninResponse signup(Call call, String token, String kind, String email, SigninResponse response) {
		if (token != null && token.startsWith(kind)) {
			if (store.byAccount(token) != null) {
				response.setRtnCode(Response.RC_RECORD_ALREADY_EXISTS);
				return response;
			}
			Store.Member m = new Store.Member();
			m.id = store.nextId();
			m.account = token;
			m.freeToken = 1;
			m.info = new MemberInfo();
			m.info.setBasicInfo(new MemberBasicInfo());
			m.info.setContact(new MemberContact());
			m.info.getContact().setEmail(email);
			m.info.setMembershipInfo(new MembershipInfo());
			m.info.getMembershipInfo().setType(MembershipTypeInfo.FREE);
			store.members.put(m.id, m);
		}
		return signin(call, token, kind, response);
	}

	SigninResponse signedIn(Call call, Store.Member m, SigninResponse response) {
		call.signIn(m);
		response.setId(m.id);
		response.setAppInitConfigDone(m.info.isAppInitConfigDone());
		return response;
	}
}

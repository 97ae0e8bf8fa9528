package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.GsonHelper;
import com.fm.service.MemberFamily;
import com.fm.service.MemberFriendReq;
import com.fm.service.MemberInfo;
import com.fm.service.MemberInfo.Permission;
import com.fm.service.MemberWork;
import com.fm.service.Response;
import com.fm.service.ViewProfileResponse;

import java.util.Calendar;
import java.util.Date;

/**
 * Web-service replacement, profiles: json/viewProfileService (own) and
 * json/viewProfileService/{id}, which records the visit.
 */
class ProfileHandler {
	private final Store store;

	ProfileHandler(StubServer server) {
		store = server.store;
		server.get("json/viewProfileService", this::viewProfile);
	}

	Object viewProfile(Call call) {
		Store.Member me = call.me();
		Store.Member m = call.args.length == 0 ? me : store.member(call.intArg(0));
		if (m == null) {
			return new ViewProfileResponse(Response.RC_MEMBER_NOT_EXIST);
		}
		ViewProfileResponse response = new ViewProfileResponse(Response.RC_SUCCESS);
		response.setMinAppVer(store.minAppVer);
		response.setMemberInfo(view(store, m, me));
		if (m == me) {
			response.getMemberInfo().setSecToNextToken(MemberHandler.tokens(me));
			response.setFreeToken(me.freeToken);
		} else {
			store.visit(me.id, m.id);
		}
		return response;
	}

	/** The member as the viewer sees them: a copy of the stored profile with their relation. */
	static MemberInfo view(Store store, Store.Member m, Store.Member viewer) {
		MemberInfo info = GsonHelper.GSON.fromJson(GsonHelper.GSON.toJson(m.info), MemberInfo.class);
		info.setId(m.id);
		// Each section is there, empty until its form is saved.
		info.setWork(info.getWork() == null ? new MemberWork() : info.getWork());
		info.setFamily(info.getFamily() == null ? new MemberFamily() : info.getFamily());
		info.setFriendReq(info.getFriendReq() == null ? new MemberFriendReq() : info.getFriendReq());
		Date dob = info.getBasicInfo().getDob();
		if (dob != null) {
			info.getBasicInfo().setAge(age(dob));
		}
		boolean own = m == viewer;
		boolean close = own || store.isFriend(m.id, viewer.id);
		info.setFriend(close && !own);
		info.setBlocked(viewer.blocked.contains(m.id));
		info.setInvitationSent(MemberHandler.invited(store, viewer.id, m.id, 1, "p"));
		info.setFreeInvitationSent(MemberHandler.invited(store, viewer.id, m.id, 6, "p"));
		info.setFIContactSent(MemberHandler.invited(store, viewer.id, m.id, 3, "p"));
		// A viewer whose own profile is incomplete sees the public part only.
		info.setType(own ? MemberInfo.Type.isOwn
				: viewer.info.isComplete() ? MemberInfo.Type.isDetail : MemberInfo.Type.isPublic);
		info.setProfilePermission(Permission.PUBLIC);
		info.setAlbumPermission(Permission.PUBLIC);
		info.setAlbumQuota(PhotoHandler.ALBUM_QUOTA);
		info.setAlbumPhotoCount(store.album(m).size());
		info.setPmPermission(close ? Permission.ACQUIRED : Permission.REQUIRED);
		// A friend sees the contacts once the member accepted their request for them (type 3).
		info.setContactPermission(own || MemberHandler.invited(store, viewer.id, m.id, 3, "a") ? Permission.ACQUIRED
				: info.isShowContactToPublic() ? Permission.PUBLIC : Permission.REQUIRED);
		if (info.getContactPermission() == Permission.REQUIRED) {
			info.setContact(null);
		}
		return info;
	}

	static int age(Date dob) {
		Calendar born = Calendar.getInstance();
		born.setTime(dob);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		return now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR) ? age - 1 : age;
	}
}

/*
 * Registers one POST handler per profile form; each edits the calling member's MemberInfo in the
 * Store and ends in saved(). saved() recomputes overall completeness from the basic-info and
 * friend-requirement flags. basicInfo alone validates, and it stores nothing if any field fails.
 * The basic, work and family sections are merged field by field through Gson so omitted fields
 * keep their stored values. Interest, contact, friend requirement and privacy are replaced
 * outright.
 */
package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.EditProfileRequest;
import com.fm.service.EditProfileResponse;
import com.fm.service.GsonHelper;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberFamily;
import com.fm.service.MemberFriendReq;
import com.fm.service.MemberInfo;
import com.fm.service.MemberWork;
import com.fm.service.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Web-service replacement, the member's own profile forms: json/EditProfileService (basic info
 * with the work position, religion and wanted relationships), json/EditFriendReqService,
 * json/EditInterestService, json/EditFamilyService, json/EditWorkService,
 * json/EditPrivacyService and json/EditContactService. What a form sends is stored on the member
 * and seen in later profile replies.
 */
class EditHandler {
	private final Store store;

	EditHandler(StubServer server) {
		store = server.store;
		server.post("json/EditProfileService", this::basicInfo);
		server.post("json/EditFriendReqService", this::friendReq);
		server.post("json/EditInterestService", this::interest);
		server.post("json/EditFamilyService", this::family);
		server.post("json/EditWorkService", this::work);
		server.post("json/EditPrivacyService", this::privacy);
		server.post("json/EditContactService", this::contact);
	}

	Object basicInfo(Call call) {
		Store.Member me = call.me();
		EditProfileRequest request = call.body(EditProfileRequest.class);
		MemberBasicInfo basic = request.getBasicInfo();
		// Refused: a blank nickname or introduction, or a nickname another member has.
		Map<String, String> fieldErrors = new HashMap<String, String>();
		if (StringUtils.isBlank(basic.getIntro())) {
			fieldErrors.put("basicInfo.intro", "Required");
		}
		if (StringUtils.isBlank(basic.getNickName())) {
			fieldErrors.put("basicInfo.nickname", "Required");
		}
		// The comparison ignores case, so "Anna" clashes with "anna"; a clash overwrites an
		// earlier "Required" under the same key.
		for (Store.Member m : store.members.values()) {
			if (m != me && StringUtils.equalsIgnoreCase(basic.getNickName(), m.info.getBasicInfo().getNickName())) {
				fieldErrors.put("basicInfo.nickname", "This nickname is taken");
			}
		}
		// Errors are keyed by form field path, and nothing on the member changes when any are
		// found.
		if (!fieldErrors.isEmpty()) {
			EditProfileResponse response = new EditProfileResponse(Response.RC_INVALID_PARAM);
			response.setFieldErrors(fieldErrors);
			return response;
		}
		MemberInfo info = me.info;
		info.setBasicInfo(merge(info.getBasicInfo(), basic, MemberBasicInfo.class));
		info.setWork(merge(info.getWork(), request.getWork(), MemberWork.class));
		info.setFamily(merge(info.getFamily(), request.getFamily(), MemberFamily.class));
		// Only the relationship choices come from this form; the other stored friend-requirement
		// fields stay. The request must carry a friend requirement or this line throws.
		if (info.getFriendReq() == null) {
			info.setFriendReq(new MemberFriendReq());
		}
		info.getFriendReq().setRelationshipChoices(request.getFriendReq().getRelationshipChoices());
		info.setBasicInfoComplete(true);
		// A profile not yet approved awaits approval once it is complete.
		if (!info.isProfileApproved()) {
			info.setProfileApprovalStatus(MemberInfo.ApprovalStatus.PENDING);
		}
		return saved(info);
	}

	Object friendReq(Call call) {
		MemberInfo info = call.me().info;
		MemberFriendReq sent = call.body(EditProfileRequest.class).getFriendReq();
		// The form leaves out the wanted gender and income: those stay.
		if (info.getFriendReq() != null) {
			sent.setGender(info.getFriendReq().getGender());
			sent.setMonthlyIncome(info.getFriendReq().getMonthlyIncome());
		}
		sent.setComplete(true);
		info.setFriendReq(sent);
		info.setFriendReqComplete(true);
		return saved(info);
	}

	Object interest(Call call) {
		MemberInfo info = call.me().info;
		// Interest and contact are replaced, not merged: a null section clears the stored one.
		info.setInterest(call.body(EditProfileRequest.class).getInterest());
		return saved(info);
	}

	Object contact(Call call) {
		MemberInfo info = call.me().info;
		info.setContact(call.body(EditProfileRequest.class).getContact());
		return saved(info);
	}

	Object family(Call call) {
		MemberInfo info = call.me().info;
		info.setFamily(merge(info.getFamily(), call.body(EditProfileRequest.class).getFamily(), MemberFamily.class));
		return saved(info);
	}

	Object work(Call call) {
		MemberInfo info = call.me().info;
		info.setWork(merge(info.getWork(), call.body(EditProfileRequest.class).getWork(), MemberWork.class));
		return saved(info);
	}

	Object privacy(Call call) {
		MemberInfo info = call.me().info;
		EditProfileRequest request = call.body(EditProfileRequest.class);
		info.setAllowNoPhotoFI(request.isAllowNoPhotoFI());
		info.setAllowFreeFI(request.isAllowFreeFI());
		info.setProfileNeedPermission(request.getProfileNeedPermission());
		info.setAlbumNeedPermission(request.isAlbumNeedPermission());
		info.setShowContactToPublic(request.isShowContactToPublic());
		return saved(info);
	}

	private static EditProfileResponse saved(MemberInfo info) {
		// Complete only once both the basic-info and friend-requirement forms have been saved; the
		// invite handler checks this flag.
		info.setComplete(info.isBasicInfoComplete() && info.isFriendReqComplete());
		return new EditProfileResponse(Response.RC_SUCCESS);
	}

	/** The stored section with each field that the form sent in place of its own. */
	static <T> T merge(T stored, T sent, Class<T> type) {
		// Example: stored {a:1,b:2} and sent {a:null,b:3} give {a:1,b:3}. A null stored section
		// starts from an empty object. A null sent section fails at getAsJsonObject. The result is
		// a new object built from the tree.
		JsonObject json = stored == null ? new JsonObject() : GsonHelper.GSON.toJsonTree(stored).getAsJsonObject();
		for (Map.Entry<String, JsonElement> field : GsonHelper.GSON.toJsonTree(sent).getAsJsonObject().entrySet()) {
			if (!field.getValue().isJsonNull()) {
				json.add(field.getKey(), field.getValue());
			}
		}
		return GsonHelper.GSON.fromJson(json, type);
	}
}

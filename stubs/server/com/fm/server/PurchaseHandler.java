package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.IABAPIRequest;
import com.fm.service.IABAPIResponse;
import com.fm.service.MembershipInfo;
import com.fm.service.MembershipTypeInfo;
import com.fm.service.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web-service replacement, purchases: json/IABAPIService ADD. It trusts the purchase data that the
 * billing stand-in gave the app (there is no store key to check a signature with) and makes the
 * member VIP for the product's days or months, counted from the end of a running VIP membership,
 * once per order. The reply is the membership as it then stands.
 */
class PurchaseHandler {
	static final Pattern PRODUCT = Pattern.compile("vip_(\\d+)_(day|month)");
	private final Store store;

	PurchaseHandler(StubServer server) {
		store = server.store;
		server.post("json/IABAPIService", this::add);
	}

	Object add(Call call) {
		Store.Member me = call.me();
		IABAPIRequest request = call.body(IABAPIRequest.class);
		JsonObject data = JsonParser.parseString(request.getInappPurchaseData()).getAsJsonObject();
		Matcher product = PRODUCT.matcher(data.get("productId").getAsString());
		if (request.getAction() != IABAPIRequest.Action.ADD || !product.lookingAt()) {
			return new IABAPIResponse(Response.RC_INVALID_PARAM);
		}
		MembershipInfo membership = me.info.getMembershipInfo();
		if (membership == null) {
			membership = new MembershipInfo();
			me.info.setMembershipInfo(membership);
		}
		if (store.orders.add(data.get("orderId").getAsString())) {
			Calendar validTo = Calendar.getInstance();
			if (MemberHandler.isVip(me) && membership.getValidTo() != null) {
				validTo.setTime(membership.getValidTo());
			}
			validTo.add(product.group(2).equals("day") ? Calendar.DAY_OF_YEAR : Calendar.MONTH,
					Integer.parseInt(product.group(1)));
			membership.setType(MembershipTypeInfo.VIP);
			membership.setValidTo(validTo.getTime());
		}
		IABAPIResponse response = new IABAPIResponse(Response.RC_SUCCESS);
		response.setMembershipInfo(membership);
		return response;
	}
}

/*
 * Parses sample profile-service replies with the Gson the app uses and checks each field, dates
 * included. The first test also writes the parsed reply with GsonHelper.GSON and reads it back
 * with the app's Gson. Both passes must give the same values, so the two Gson instances have to
 * agree on field names and the date format.
 */
package com.fm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.fm.android.framework.OrmLiteActivity;
import com.google.gson.Gson;

/**
 * Replies in the service's JSON format, dates included, read through the app's Gson.
 */
public class ResponseJsonTest {
	/**
	 * Matches the dates in the JSON: yyyyMMdd, a literal T, the time with milliseconds, and a zone
	 * offset such as +0800. Expected Dates are parsed with this pattern, so they are fixed
	 * instants whatever the JVM's zone is.
	 */
	static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss.SSSZ";
	static final Gson APP_GSON = OrmLiteActivity.GSON;

	@Test
	public void profileReplyParsesWithDatesAndGoesBack() throws Exception {
		String json = "{\"rtnCode\":0,\"freeToken\":3,\"memberInfo\":{\"id\":5,\"isFriend\":true,"
				+ "\"basicInfo\":{\"nickName\":\"Amy\",\"dob\":\"19900215T00:00:00.000+0800\"},"
				+ "\"membershipInfo\":{\"Type\":\"VIP\",\"validTo\":\"20300101T12:30:00.000+0000\"}}}";
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);

		ViewProfileResponse rsp = APP_GSON.fromJson(json, ViewProfileResponse.class);
		// the service writes the same beans with its own Gson; the app reads them back
		ViewProfileResponse back = APP_GSON.fromJson(GsonHelper.GSON.toJson(rsp), ViewProfileResponse.class);

		// The fresh reply and the round-tripped one get the same checks, so a field lost or a date
		// shifted in the write and read fails here.
		for (ViewProfileResponse r : new ViewProfileResponse[] { rsp, back }) {
			assertTrue(r.isSuccess());
			assertEquals(3, r.getFreeToken());
			MemberInfo m = r.getMemberInfo();
			assertEquals(Integer.valueOf(5), m.getId());
			assertTrue(m.isFriend());
			assertEquals("Amy", m.getBasicInfo().getNickName());
			assertEquals(format.parse("19900215T00:00:00.000+0800"), m.getBasicInfo().getDob());
			assertEquals(MembershipTypeInfo.VIP, m.getMembershipInfo().getType());
			assertEquals(format.parse("20300101T12:30:00.000+0000"), m.getMembershipInfo().getValidTo());
		}
	}

	@Test
	public void loginRequiredReplyIsNoSuccess() {
		// An rtnCode of -10 must equal Response.RC_LOGIN_REQUIRED and make isSuccess false, while
		// rtnCode 0 above makes it true.
		ViewProfileResponse rsp = APP_GSON.fromJson("{\"rtnCode\":-10,\"memberInfo\":null}",
				ViewProfileResponse.class);
		assertFalse(rsp.isSuccess());
		assertEquals(Response.RC_LOGIN_REQUIRED, rsp.getRtnCode());
	}
}

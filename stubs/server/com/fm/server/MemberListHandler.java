/*
 * Answers the member lists on a GET route and the custom search on a POST route under json/member,
 * and stores the caller's position from json/LocationService for the nearby list. Each list picks
 * candidates from the Store, orders them with a comparator, then filters through view(). view()
 * builds the viewer-specific MemberInfo and the new flag. The result is paged through
 * BlogHandler.page. The list name arrives as args[0] and the page as args[1].
 */
package com.fm.server;

import com.fm.server.StubServer.Call;
import com.fm.service.IntRange;
import com.fm.service.Location;
import com.fm.service.LocationAPIRequest;
import com.fm.service.LocationInfo;
import com.fm.service.MemberBasicInfo;
import com.fm.service.MemberInfo;
import com.fm.service.MemberSearchCriteriaRequest;
import com.fm.service.MemberListResponse;
import com.fm.service.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web-service replacement, member lists: json/member/{list}/{page} for each list the home screen
 * and its links name (by gender: ByNew, ByRecent, TopActive, TopViewed, the age bands, cached or
 * not; ListMatchingService, friend, browsed, whoBrowsedMe, ListNearbyService), the custom search
 * (POST json/member/MenCustom|WomenCustom/{page}) and the device position that the nearby list
 * measures from (json/LocationService).
 */
class MemberListHandler {
	/** A member who joined this recently is tagged new. */
	static final long NEW_MILLIS = 30L * 24 * 60 * 60 * 1000;
	/**
	 * "25To30" yields groups 25 and 30, and "50Plus" yields 50 with group 3 null, an open upper
	 * end.
	 */
	static final Pattern AGE_BAND = Pattern.compile("(\\d+)(To(\\d+)|Plus)$");
	private final Store store;

	MemberListHandler(StubServer server) {
		store = server.store;
		server.get("json/member", this::list);
		server.post("json/member", this::search);
		server.post("json/LocationService", this::location);
	}

	Object list(Call call) {
		Store.Member me = call.me();
		String name = call.args[0];
		// A name naming neither gender takes the one the caller seeks.
		int gender = name.contains("Women") ? 2 : name.contains("Men") ? 1 : seeking(me);
		List<Store.Member> members = new ArrayList<Store.Member>();
		Comparator<Store.Member> order = byActive();
		Matcher band = AGE_BAND.matcher(name);
		// "Women25To30" gives IntRange(25,30), "Men50Plus" gives IntRange(50,null), and a name
		// without a band gives null, which admits every age.
		IntRange ages = band.find() ? new IntRange(Integer.valueOf(band.group(1)),
				band.group(3) == null ? null : Integer.valueOf(band.group(3))) : null;
		if (name.equals("friend")) {
			for (Store.Member m : store.members.values()) {
				if (store.isFriend(me.id, m.id)) {
					members.add(m);
				}
			}
		} else if (name.equals("browsed") || name.equals("whoBrowsedMe")) {
			boolean mine = name.equals("browsed");
			for (Store.Visit v : store.visits) {
				if ((mine ? v.visitorId : v.memberId) == me.id) {
					// Visits are scanned in store order and inserted at the front, so the latest
					// comes first. A member visited twice appears twice.
					members.add(0, store.member(mine ? v.memberId : v.visitorId));
				}
			}
			// A null order skips the sort, keeping the visit order built above.
			order = null;
		} else if (name.endsWith("ByNew") || name.endsWith("ByRecent") || name.startsWith("Top")
				|| ages != null || name.equals("ListMatchingService") || name.equals("ListNearbyService")) {
			for (Store.Member m : store.members.values()) {
				Integer g = m.info.getBasicInfo().getGender();
				// The caller and members with no gender set are left out.
				if (m != me && g != null && g == gender) {
					members.add(m);
				}
			}
			// ByRecent, the age bands, matching and nearby keep the byActive order.
			if (name.endsWith("ByNew")) {
				order = byJoined();
			} else if (name.startsWith("TopActive")) {
				order = byCount(true);
			} else if (name.startsWith("TopViewed")) {
				order = byCount(false);
			}
		} else {
			// An unknown list name returns null rather than a response.
			return null;
		}
		if (order != null) {
			Collections.sort(members, order);
		}
		List<MemberInfo> infos = new ArrayList<MemberInfo>();
		for (Store.Member m : members) {
			MemberInfo info = view(m, me);
			// Age is read from the viewer's MemberInfo, so the band filter runs after sorting, per
			// member.
			if (!within(ages, info.getBasicInfo().getAge())
					|| name.equals("ListMatchingService") && !matches(me, m, info)) {
				continue;
			}
			if (name.equals("ListNearbyService")) {
				// Either side lacking a stored position drops the member from the nearby list.
				if (me.location == null || m.location == null) {
					continue;
				}
				// Only the distance is filled in; the fresh LocationInfo's other fields are zeros
				// and nulls.
				info.setLocationInfo(new LocationInfo(0, 0, 0, 0, null, null, null));
				info.getLocationInfo().setDistance(distance(me.location, m.location));
			}
			infos.add(info);
		}
		if (name.equals("ListNearbyService")) {
			// Nearest first; Collections.sort is stable, so equal distances keep the activity
			// order.
			Collections.sort(infos, new Comparator<MemberInfo>() {
				@Override
				public int compare(MemberInfo a, MemberInfo b) {
					return Double.compare(a.getLocationInfo().getDistance(), b.getLocationInfo().getDistance());
				}
			});
		}
		return page(name, infos, call.intArg(1));
	}

	/** The custom search: the members of the list's gender that meet every criterion that is set. */
	Object search(Call call) {
		Store.Member me = call.me();
		String name = call.args[0];
		MemberSearchCriteriaRequest c = call.body(MemberSearchCriteriaRequest.class);
		// Any name not starting with "Women" searches men.
		int gender = name.startsWith("Women") ? 2 : 1;
		List<Store.Member> members = new ArrayList<Store.Member>(store.members.values());
		Collections.sort(members, byActive());
		List<MemberInfo> infos = new ArrayList<MemberInfo>();
		for (Store.Member m : members) {
			MemberInfo info = view(m, me);
			MemberBasicInfo b = info.getBasicInfo();
			Location at = b.getLivingLocation();
			Location want = c.getLivingLocation();
			// Each criterion passes when unset (see within and is). The city and district must
			// both match when a living location is wanted.
			if (m == me || b.getGender() == null || b.getGender() != gender
					|| !within(c.getAge(), b.getAge()) || !within(c.getHeight(), b.getHeight())
					|| !within(c.getBodySize(), b.getBodySize()) || !within(c.getEdu(), b.getHighestEdu())
					|| !is(c.getSmoke(), b.getSmoke()) || !is(c.getDrink(), b.getDrink())
					|| !is(c.getReligion(), info.getFamily() == null ? null : info.getFamily().getReligion())
					|| want != null && (!is(want.getCity(), at.getCity()) || !is(want.getDistrict(), at.getDistrict()))) {
				continue;
			}
			infos.add(info);
		}
		return page(name, infos, call.intArg(1));
	}

	Object location(Call call) {
		call.me().location = call.body(LocationAPIRequest.class).getLocationInfo();
		return new Response(Response.RC_SUCCESS);
	}

	MemberListResponse page(String name, List<MemberInfo> infos, int page) {
		MemberListResponse response = new MemberListResponse(Response.RC_SUCCESS);
		response.setName(name);
		// The page is copied because BlogHandler.page returns a subList view of infos.
		response.setMemberInfoList(new ArrayList<MemberInfo>(BlogHandler.page(infos, page, response)));
		return response;
	}

	MemberInfo view(Store.Member m, Store.Member me) {
		MemberInfo info = ProfileHandler.view(store, m, me);
		// New means joined less than 30 days before now.
		info.setNew(System.currentTimeMillis() - m.joined.getTime() < NEW_MILLIS);
		return info;
	}

	/** The gender the member looks for: the friend requirement's, else the other one. */
	static int seeking(Store.Member me) {
		Integer want = me.info.getFriendReq() == null ? null : me.info.getFriendReq().getGender();
		// Example: no requirement or a gender of 0 or below, with my gender 2, gives 1; my gender
		// 1 or unset gives 2.
		return want != null && want > 0 ? want : Integer.valueOf(2).equals(me.info.getBasicInfo().getGender()) ? 1 : 2;
	}

	/** Matching: the member meets my requirement's age and seeks my gender. */
	static boolean matches(Store.Member me, Store.Member m, MemberInfo info) {
		Integer theirs = m.info.getFriendReq() == null ? null : m.info.getFriendReq().getGender();
		return (me.info.getFriendReq() == null || within(me.info.getFriendReq().getAge(), info.getBasicInfo().getAge()))
				&& (theirs == null || theirs < 0 || theirs.equals(me.info.getBasicInfo().getGender()));
	}

	/** An unset range (null or -1 ends) admits everyone; a set one needs a value inside it. */
	static boolean within(IntRange range, Integer value) {
		if (range == null) {
			return true;
		}
		boolean from = range.getFrom() == null || range.getFrom() < 0;
		boolean to = range.getTo() == null || range.getTo() < 0;
		// Example: a range from 20 to -1 admits 25 and refuses null, while a range from -1 to null
		// admits everything, null included.
		return from && to || value != null && (from || value >= range.getFrom()) && (to || value <= range.getTo());
	}

	static boolean is(Integer wanted, Integer value) {
		// A null or negative wanted value accepts anything.
		return wanted == null || wanted < 0 || wanted.equals(value);
	}

	/** Metres between two positions on the earth's surface. */
	static double distance(LocationInfo a, LocationInfo b) {
		double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
		double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
				* Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
		// Haversine on a sphere of radius 6371000 m: one degree of latitude apart gives 6371000 *
		// pi / 180, about 111195 m.
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** The most recently active first: the last request with a session, else the joining. */
	Comparator<Store.Member> byActive() {
		return new Comparator<Store.Member>() {
			@Override
			public int compare(Store.Member a, Store.Member b) {
				// b is compared to a so later activity sorts first.
				return active(b).compareTo(active(a));
			}
		};
	}

	Date active(Store.Member m) {
		Date seen = store.lastSeen.get(m.id);
		return seen != null ? seen : m.joined;
	}

	static Comparator<Store.Member> byJoined() {
		return new Comparator<Store.Member>() {
			@Override
			public int compare(Store.Member a, Store.Member b) {
				return b.joined.compareTo(a.joined);
			}
		};
	}

	/** The most active (messages and invitations sent) or the most viewed (visitors) first. */
	Comparator<Store.Member> byCount(final boolean active) {
		return new Comparator<Store.Member>() {
			@Override
			public int compare(Store.Member a, Store.Member b) {
				// Counts are recomputed on every comparison, scanning all messages, invitations or
				// visits each time.
				return count(b, active) - count(a, active);
			}
		};
	}

	int count(Store.Member m, boolean active) {
		// Messages and invitations are counted together by sender, so the active count is
		// everything the member sent.
		List<Store.Item> items = new ArrayList<Store.Item>(store.messages);
		items.addAll(store.invitations);
		int n = 0;
		if (active) {
			for (Store.Item item : items) {
				n += item.senderId == m.id ? 1 : 0;
			}
		} else {
			for (Store.Visit v : store.visits) {
				n += v.memberId == m.id ? 1 : 0;
			}
		}
		return n;
	}
}

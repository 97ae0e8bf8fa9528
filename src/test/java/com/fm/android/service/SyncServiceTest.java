/*
 * Robolectric test of sync passes: an alarm starts SyncService, which fetches new messages and
 * invitations for the signed-in member, stores them in the local tables and broadcasts the lists
 * on SyncServiceBroadcast. A second start must bring nothing new, so items are neither broadcast
 * nor stored twice.
 */
package com.fm.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fm.android.framework.OrmLiteActivity;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.PersonalMessageEntry;
import com.fm.android.testing.ServerRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Filled by the receiver below; reset to null before the second pass so the wait can tell when
	 * the next broadcast arrived.
	 */
	List<PersonalMessageEntry> pms;
	List<FriendInvitationEntry> fis;

	@Test
	public void syncStoresAndBroadcastsNewMessagesAndInvitationsOnce() throws Exception {
		server.signIn(1);
		// A plain OrmLiteActivity gives the test the local DAOs.
		OrmLiteActivity activity = Robolectric.buildActivity(OrmLiteActivity.class).setup().get();
		// One message to the member, one sent by the member and one invitation.
		server.store.addMessage(2, 1, "Hi Amy");
		server.store.addMessage(1, 2, "Hi Bella");
		server.store.addInvitation(6, 1, 1, "Coffee?");
		LocalBroadcastManager.getInstance(activity).registerReceiver(new SyncService.Receiver() {
			@Override
			public void onListsReceived(List<PersonalMessageEntry> newPmeList, List<FriendInvitationEntry> newFieList) {
				pms = newPmeList;
				fis = newFieList;
			}
		}, new IntentFilter("SyncServiceBroadcast"));

		// the alarm that GlobalState schedules starts the service
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Firing the next scheduled alarm and idling the main looper makes the app start the
		// service; the start is only recorded, so the service is built here from that intent.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
		final ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class, started);
		controller.create().startCommand(0, 1);
		// Waits for both the broadcast lists and the service's timer field being cleared.
		ServerRule.waitFor(() -> pms != null && controller.get().timer == null);
		// Both messages count, the member's own included.
		assertEquals(2, pms.size());
		assertEquals("Coffee?", fis.get(0).getContent());
		assertEquals(2, activity.personalMessageDao.countOf());
		for (PersonalMessageEntry pm : activity.personalMessageDao.queryForAll()) {
			// what the member sent counts as read
			if (pm.getContent().equals("Hi Amy")) {
				assertNull(pm.getReadTime());
			} else {
				assertNotNull(pm.getReadTime());
			}
		}
		assertEquals(1, activity.friendInvitationDao.countOf());

		pms = null;
		// A second start on the same instance; empty lists and unchanged counts show nothing is
		// fetched or stored twice.
		controller.startCommand(0, 2);
		ServerRule.waitFor(() -> pms != null);
		assertTrue(pms.isEmpty() && fis.isEmpty());
		assertEquals(2, activity.personalMessageDao.countOf());
		assertEquals(1, activity.friendInvitationDao.countOf());
	}
}

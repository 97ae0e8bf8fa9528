/*
 * Robolectric tests that drive the messaging screens against the in-process server that ServerRule
 * provides. Each test signs a member in and seeds messages or blocks in server.store. It then
 * checks both the screen and what reached the store or the local tables. open() and send()
 * reproduce a member opening a thread and typing into it. sync() and ServerRule.waitFor() wait
 * until a condition holds, so the assertions after them see settled state.
 */
package com.fm.android.pm;

import static com.fm.android.testing.ServerRule.sync;
import static com.fm.android.testing.ServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fm.android.R;
import com.fm.android.member.PurchaseActivity;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Messages between members: a thread, what the sync brings into it, the list of threads. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
	/**
	 * Ids of members the rule's store holds; assertions such as the title "Chat with Tom" depend
	 * on these ids belonging to those members.
	 */
	static final int AMY = 1, BELLA = 2, TOM = 6, JACK = 7;
	@Rule
	public ServerRule server = new ServerRule();
	/**
	 * Set by the latest open() call; send() and the assertions act on it, so open() must run
	 * first.
	 */
	ConversationActivity thread;

	/** The signed-in member's thread with another, as a profile's Message opens it. */
	void open(int other) {
		// The other member's id travels as a serializable ConversationArgs extra keyed by its
		// class name, the same key the list test reads back after a row click.
		ConversationArgs args = new ConversationArgs();
		args.memberId = other;
		// setup() takes the activity through create, start and resume, so its first load has begun
		// before the test goes on.
		thread = Robolectric.buildActivity(ConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ConversationActivity.class).putExtra(ConversationArgs.class.getName(), args)).setup().get();
	}

	void send(String text) {
		// Going through the input and the button is the member's own path; the first test checks
		// that a successful send empties the input.
		thread.messageInput.setText(text);
		thread.sendButton.performClick();
	}

	@Test
	public void threadShowsTheStoredMessagesMarksThemReadAndSends() throws Exception {
		server.signIn(BELLA);
		server.store.addMessage(TOM, BELLA, "Hi Bella");
		// Waits until the seeded message no longer lists BELLA in its unsynced set, so the thread
		// opens over a copy already stored locally.
		sync(() -> !server.store.messages.get(0).unsynced.contains(BELLA));
		open(TOM);
		ServerRule.waitFor(() -> thread.adapter.getCount() == 1);
		assertEquals("Hi Bella", thread.adapter.getItem(0).getContent());
		// Opening the thread stamps a read time on the stored message, beyond just showing it.
		assertNotNull(thread.personalMessageDao.queryForAll().get(0).getReadTime());
		assertEquals("Chat with Tom", thread.getTitle().toString());

		send("Hi Tom");
		ServerRule.waitFor(() -> thread.adapter.getCount() == 2);
		assertEquals("Hi Tom", thread.adapter.getItem(1).getContent());
		// The reply is the store's second message, after the seeded one; its sender and recipient
		// show which way it went.
		Store.Message sent = server.store.messages.get(1);
		assertEquals(BELLA, sent.senderId);
		assertEquals(TOM, sent.recipientId);
		assertEquals("", thread.messageInput.getText().toString());
		// The local table then holds both the received and the sent message.
		assertEquals(2, thread.personalMessageDao.countOf());
	}

	@Test
	public void refusedMessageShowsItsReasonAndVipRefusalOpensPurchase() throws Exception {
		// TOM is refused for lack of VIP here; the toast carries the server's reason and the
		// thread starts the purchase screen.
		server.signIn(TOM);
		open(AMY);
		send("Hi Amy");
		ServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("need VIP membership"));
		assertEquals(PurchaseActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		assertTrue(server.store.messages.isEmpty());
		// The input is enabled again after the refusal, so the member can retry.
		assertTrue(thread.messageInput.isEnabled());

		// a block refuses even while the config gives free VIP, without the purchase screen
		server.store.appConfig.setFreeVIP(true);
		// With TOM in AMY's blocked set, the next send fails for the block.
		server.store.member(AMY).blocked.add(TOM);
		send("Hi Amy");
		ServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("blocked"));
		// getNextStartedActivity already consumed the purchase intent above, so null here shows
		// the block refusal started nothing new.
		assertNull(shadowOf(thread).getNextStartedActivity());
		assertTrue(server.store.messages.isEmpty());
	}

	@Test
	public void blockFromTheMenuBlocksTheMemberAndDisablesTheReplyBar() throws Exception {
		server.signIn(BELLA);
		open(TOM);
		// Block asks for confirmation first; only the dialog's positive button sends it.
		shadowOf(thread).clickMenuItem(R.id.action_block);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server's blocked set changes first, then the screen reacts by disabling the reply
		// bar, hence two waits.
		ServerRule.waitFor(() -> server.store.member(BELLA).blocked.contains(TOM));
		ServerRule.waitFor(() -> !thread.messageInput.isEnabled());
		assertFalse(thread.sendButton.isEnabled());
		assertEquals(View.VISIBLE, thread.findViewById(R.id.txt_member_blocked).getVisibility());
		// The block is also written into the local member info row.
		assertTrue(thread.memberInfoDao.queryForId(TOM).isBlocked());
	}

	@Test
	public void syncAddsTheMembersNewMessagesToTheOpenThread() throws Exception {
		server.signIn(BELLA);
		open(TOM);
		// Added after the thread opened, so the message can only reach the screen through a later
		// sync.
		server.store.addMessage(TOM, BELLA, "Still there?");
		sync(() -> thread.adapter.getCount() == 1);
		assertEquals("Still there?", thread.adapter.getItem(0).getContent());
		// The read time is set after the message shows, so it is waited for rather than asserted
		// at once.
		ServerRule.waitFor(() -> thread.personalMessageDao.queryForAll().get(0).getReadTime() != null);
	}

	@Test
	public void messageFromAnotherMemberWhileAThreadIsOpenIsNotified() throws Exception {
		server.signIn(BELLA);
		open(TOM);
		// JACK is not the open thread's member, so the sync notifies instead of adding to the
		// adapter.
		server.store.addMessage(JACK, BELLA, "Hello from Jack");
		NotificationManager manager = (NotificationManager) thread.getSystemService(Context.NOTIFICATION_SERVICE);
		sync(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		// The notification is looked up by the sender's id.
		Notification notification = shadowOf(manager).getNotification(JACK);
		assertEquals("Jack", shadowOf(notification).getContentTitle().toString());
		assertEquals("Hello from Jack", shadowOf(notification).getContentText().toString());
		assertEquals(0, thread.adapter.getCount());
	}

	@Test
	public void listShowsOneRowPerMemberWithRefreshedNamesAndOpensTheThread() throws Exception {
		server.signIn(BELLA);
		// Two messages from TOM and one from BELLA to JACK; the list groups by the other member,
		// giving two rows.
		server.store.addMessage(TOM, BELLA, "Hi Bella");
		server.store.addMessage(TOM, BELLA, "Are you there?");
		server.store.addMessage(BELLA, JACK, "Hi Jack");
		sync(() -> !server.store.messages.get(0).unsynced.contains(BELLA));
		// Renaming TOM after the sync checks that the list shows the refreshed name, not the one
		// stored when the messages arrived.
		server.store.member(TOM).info.getBasicInfo().setNickName("Tommy");
		ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		// The wait also covers TOM's member info getting a thumbnail.
		ServerRule.waitFor(() -> list.memberItems.size() == 2 && list.memberInfoDao.queryForId(TOM).getPhotoTb() != null);

		// a row without unread messages hides its badge, and shows it again when reused
		View row = list.adapter.getView(index(list, JACK), null, list.memberListView);
		assertEquals(View.GONE, row.findViewById(R.id.txtPMNotificationCnt).getVisibility());
		// The view built for JACK's row is passed back as convertView for TOM's row; the adapter
		// reuses it and must turn the badge visible again.
		assertEquals(row, list.adapter.getView(index(list, TOM), row, list.memberListView));
		assertEquals("Tommy", text(row, R.id.nickname));
		assertEquals("Are you there?", text(row, R.id.txtContent));
		assertEquals("2", text(row, R.id.txtPMNotificationCnt));
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtPMNotificationCnt).getVisibility());

		// The total reads 2, TOM's two unread messages, as the message to JACK is BELLA's own.
		assertEquals("2", list.pmCountView.getText().toString());
		shadowOf(list).clickMenuItem(R.id.action_fi);
		assertEquals(FIMainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The row was bound to JACK first and TOM last, so the opened thread being TOM's shows the
		// click follows the latest binding.
		row.performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(TOM, ((ConversationArgs) opened.getSerializableExtra(ConversationArgs.class.getName())).memberId);
	}

	/**
	 * Position of a member's row; the loop has no end condition, so it relies on the member having
	 * a row.
	 */
	static int index(ConversationListActivity list, int memberId) {
		for (int i = 0;; i++) {
			if (list.memberItems.get(i).getMember().getId() == memberId) {
				return i;
			}
		}
	}

	@Test
	public void testScreenShowsTheStoredMembersAndClearsTheTables() throws Exception {
		PMTestActivity screen = Robolectric.buildActivity(PMTestActivity.class).setup().get();
		// A member info row is seeded straight through the screen's DAO.
		screen.memberInfoDao.create(new MemberInfoEntry(TOM, "Tom", 1));
		screen.showButton.performClick();
		// Show writes the stored rows out as text, with fields such as nickname=Tom.
		assertTrue(screen.textView.getText().toString().contains("nickname=Tom"));
		screen.clearButton.performClick();
		// Clear empties the table and reports Cleared.
		assertEquals("Cleared.", screen.textView.getText().toString());
		assertEquals(0, screen.memberInfoDao.countOf());
	}
}

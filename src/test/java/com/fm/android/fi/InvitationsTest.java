/*
 * Robolectric tests of friend invitations: the tabbed screen that MainActivity's icon opens, with
 * inbox, sent and matched tabs, and the older single list. Each test seeds store invitations,
 * signs a member in and syncs, then checks the rows both in the list views and in the local
 * database through the ORMLite DAO. open must run before tab, because tab reads the screen that
 * open builds, and row reads a tab's loaded view.
 */
package com.fm.android.fi;

import static com.fm.android.testing.ServerRule.sync;
import static com.fm.android.testing.ServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.android.GlobalState;
import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.framework.DatabaseHelper;
import com.fm.android.member.HomeFragment;
import com.fm.android.member.MemberProfileFragment;
import com.fm.android.member.PurchaseActivity;
import com.fm.android.model.FriendInvitationEntry;
import com.fm.android.model.MemberInfoEntry;
import com.fm.android.pm.ConversationActivity;
import com.fm.android.pm.ConversationArgs;
import com.fm.android.pm.FIListActivity;
import com.fm.android.pm.FIMainActivity;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The invitation screens, opened from MainActivity's tab, and the older list. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
	/**
	 * Member ids; the captions asserted below show them as Amy, Tom, Jack and Leo.
	 */
	static final int AMY = 1, TOM = 6, JACK = 7, LEO = 10;
	@Rule
	public ServerRule server = new ServerRule();
	ActivityController<MainActivity> main;
	FIMainActivity screen;
	/**
	 * Local database helper and DAO, used to check what sync and the answers wrote for each
	 * invitation id.
	 */
	DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
	RuntimeExceptionDao<FriendInvitationEntry, Long> dao = helper.getFIEntryDao();

	/** The member's invitations synced, then the invitation screens opened from MainActivity's tab. */
	void open(int memberId) throws Exception {
		server.signIn(memberId);
		// Syncs before MainActivity is built, so its badge can count the synced invitations.
		sync(() -> true);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ServerRule.shown(main.get(), HomeFragment.class);
		main.get().findViewById(R.id.iconFi).performClick();
		// The icon's click only records an intent, which is replayed here to build FIMainActivity.
		screen = Robolectric.buildActivity(FIMainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
	}

	/** The tab's fragment, once its entries are loaded. */
	Fragment tab(int position) throws Exception {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
		pager.setCurrentItem(position);
		Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		// A tab is treated as loaded once its view exists and its progress indicator is gone.
		ServerRule.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.progress).getVisibility() == View.GONE);
		return tab;
	}

	static View row(Fragment tab, int position) {
		ListView list = (ListView) tab.getView().findViewById(R.id.memberList);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Width of the row's avatar bitmap, compared with Store.THUMBNAIL_SIZE to show the thumbnail
	 * has arrived.
	 */
	static int thumbnailWidth(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.userImageTb)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void tabsListInboxSentAndMatchedAndTheInboxIsMarkedRead() throws Exception {
		// Tom sends Amy two invitations, Amy sends one to Jack, and Leo's invitation has
		// acceptence "a", which places it in the matched tab.
		server.store.addInvitation(TOM, AMY, 1, "Coffee?");
		server.store.addInvitation(TOM, AMY, 6, null);
		server.store.addInvitation(AMY, JACK, 6, null);
		server.store.addInvitation(LEO, AMY, 6, null).acceptence = "a";
		open(AMY);
		// The badge reads 2 for Tom's two invitations; Amy's own to Jack and Leo's with "a" are
		// not counted.
		assertEquals("2", text(main.get().findViewById(R.id.iconFi), R.id.txtBadge));
		Fragment inbox = tab(0);
		assertEquals(2, ((ListView) inbox.getView().findViewById(R.id.memberList)).getCount());
		assertEquals("Tom wants to meet you", text(row(inbox, 0), R.id.caption));
		assertEquals("Tom sent you an invitation", text(row(inbox, 1), R.id.caption));
		assertEquals("Coffee?", text(row(inbox, 1), R.id.txtContent));
		// Opening the inbox leaves no stored invitation with a null readTime.
		assertEquals(0, dao.queryBuilder().where().isNull("readTime").countOf());
		// both rows of the member without a thumbnail get it
		ServerRule.waitFor(() -> thumbnailWidth(row(inbox, 0)) == Store.THUMBNAIL_SIZE && thumbnailWidth(row(inbox, 1)) == Store.THUMBNAIL_SIZE);
		// The sent tab holds Amy's invitation to Jack, and the matched tab holds Leo's.
		assertEquals("You want to meet Jack", text(row(tab(1), 0), R.id.caption));
		assertEquals("You and Leo are a match", text(row(tab(2), 0), R.id.caption));
	}

	@Test
	public void acceptingTakesTwoTapsAndTheSendersSyncBringsTheAnswerBack() throws Exception {
		Store.Invitation fi = server.store.addInvitation(TOM, AMY, 6, null);
		open(AMY);
		Fragment inbox = tab(0);
		// The first tap only moves the store's invitation to "p"; the confirm tap completes the
		// acceptance, and the local entry, the friendship and the captions in both the inbox and
		// matched tabs then show it.
		row(inbox, 0).findViewById(R.id.btnAccept).performClick();
		assertEquals("p", fi.acceptence);
		row(inbox, 0).findViewById(R.id.btnConfirmAccept).performClick();
		ServerRule.waitFor(() -> dao.queryForId((long) fi.id).isAccepted());
		assertTrue(server.store.isFriend(AMY, TOM));
		assertEquals("You and Tom are a match", text(row(inbox, 0), R.id.caption));
		assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.btnAccept).getVisibility());
		assertEquals("You and Tom are a match", text(row(tab(2), 0), R.id.caption));

		// another member on the device starts from an empty database
		((GlobalState) RuntimeEnvironment.getApplication()).saveLogin("tom", TOM, helper);
		// Tom's sync brings the same invitation id back, as one he sent that is now accepted.
		server.signIn(TOM);
		sync(() -> true);
		FriendInvitationEntry toms = dao.queryForId((long) fi.id);
		assertTrue(toms.isSentByUser() && toms.isAccepted());
	}

	@Test
	public void aDeclinedInvitationLeavesMatchedEmptyAndAVipOneAsksANonVipToBuy() throws Exception {
		Store.Invitation fi = server.store.addInvitation(TOM, AMY, 6, null);
		server.store.addInvitation(JACK, AMY, 5, "For VIPs");
		open(AMY);
		Fragment inbox = tab(0);
		// Row 0 is Jack's invitation: accepting it starts PurchaseActivity and shows no confirm
		// button.
		row(inbox, 0).findViewById(R.id.btnAccept).performClick();
		assertEquals(PurchaseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.btnConfirmAccept).getVisibility());

		// Row 1 is Tom's invitation, declined in two taps; the store then holds "d" and no
		// friendship.
		row(inbox, 1).findViewById(R.id.btnDecline).performClick();
		row(inbox, 1).findViewById(R.id.btnConfirmDecline).performClick();
		ServerRule.waitFor(() -> dao.queryForId((long) fi.id).isRejected());
		assertEquals("d", fi.acceptence);
		assertFalse(server.store.isFriend(AMY, TOM));
		assertEquals("You declined Tom", text(row(inbox, 1), R.id.caption));
		ViewGroup matched = (ViewGroup) tab(2).getView();
		assertEquals(0, ((ListView) matched.findViewById(R.id.memberList)).getCount());
		// With nothing matched, the tab's third child shows the no-item text.
		assertEquals(screen.getString(R.string.no_item), ((TextView) matched.getChildAt(2)).getText().toString());
	}

	@Test
	public void aThumbnailOpensTheProfileInMainActivityAndARowTheConversation() throws Exception {
		server.store.addInvitation(TOM, AMY, 6, null);
		open(AMY);
		View row = row(tab(0), 0);
		row.findViewById(R.id.userImageTb).performClick();
		// The avatar's intent goes to the running MainActivity through newIntent, which must show
		// Tom's profile.
		main.newIntent(shadowOf(screen).getNextStartedActivity());
		Fragment profile = ServerRule.shown(main.get(), MemberProfileFragment.class);
		assertEquals(TOM, ((MemberInfoEntry) profile.getArguments().getSerializable("PARAM_MEMBER_INFO_ENTRY")).getId().intValue());

		// Tapping the row itself starts ConversationActivity with Tom's id in its
		// ConversationArgs.
		row.performClick();
		Intent conversation = shadowOf(screen).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals(TOM, ((ConversationArgs) conversation.getSerializableExtra(ConversationArgs.class.getName())).memberId);
	}

	@Test
	public void theOlderListShowsTheSameInvitationsOpensTheProfileAndAnswers() throws Exception {
		Store.Invitation fi = server.store.addInvitation(TOM, AMY, 1, "Coffee?");
		server.store.addInvitation(AMY, JACK, 6, null);
		server.signIn(AMY);
		sync(() -> true);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Built without an intent, the older list reads the synced entries and shows Amy's sent
		// invitation first and Tom's second.
		FIListActivity list = Robolectric.buildActivity(FIListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.memberList);
		ServerRule.waitFor(() -> view.getCount() == 2);
		assertEquals("You want to meet Jack", text(view.getAdapter().getView(0, null, view), R.id.caption));
		View tom = view.getAdapter().getView(1, null, view);
		assertEquals("Tom sent you an invitation", text(tom, R.id.caption));

		tom.findViewById(R.id.userImageTb).performClick();
		main.newIntent(shadowOf(list).getNextStartedActivity());
		Fragment profile = ServerRule.shown(main.get(), MemberProfileFragment.class);
		assertEquals(TOM, ((MemberInfoEntry) profile.getArguments().getSerializable("PARAM_MEMBER_INFO_ENTRY")).getId().intValue());

		tom.findViewById(R.id.btnAccept).performClick();
		// The existing row is passed to getView, so the confirm button is found on the same view
		// the first tap acted on.
		view.getAdapter().getView(1, tom, view).findViewById(R.id.btnConfirmAccept).performClick();
		// Waits until both the store and the row's caption show the acceptance.
		ServerRule.waitFor(() -> "a".equals(fi.acceptence)
				&& text(view.getAdapter().getView(1, null, view), R.id.caption).equals("You accepted Tom's invitation"));
	}

	@Test
	public void anInvitationWithoutATypeShowsItsRowWithoutAnIcon() throws Exception {
		Store.Invitation fi = server.store.addInvitation(TOM, AMY, 6, null);
		server.signIn(AMY);
		sync(() -> true);
		// Sets the synced entry's type column to null directly in the local database to produce a
		// row that has no type.
		UpdateBuilder<FriendInvitationEntry, Long> noType = dao.updateBuilder();
		noType.updateColumnValue("type", null).where().idEq((long) fi.id);
		noType.update();
		FIListActivity list = Robolectric.buildActivity(FIListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.memberList);
		ServerRule.waitFor(() -> view.getCount() == 1);
		View row = view.getAdapter().getView(0, null, view);
		// The type icon is hidden, but the accept button still shows.
		assertEquals(View.GONE, row.findViewById(R.id.imgRequestType).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnAccept).getVisibility());
	}
}

/*
 * Robolectric tests of the notification list for member 1: its rows for likes and replies on her
 * post, the new mark, the count on the home label after a sync, and paging. setUp seeds her post,
 * and like() records both the like and its notification so that the store and the list agree. The
 * lists are awaited through BlogTest.list.
 */
package com.fm.android.blog;

import static com.fm.android.blog.BlogTest.list;
import static com.fm.android.testing.ServerRule.shown;
import static com.fm.android.testing.ServerRule.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.member.BlogPostDetailFragment;
import com.fm.android.member.LoadMoreListFragment;
import com.fm.android.member.MemberProfileFragment;
import com.fm.android.member.NotifyFragment;
import com.fm.android.testing.ServerRule;
import com.fm.server.Store;
import com.fm.service.NotifyInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amy (1) hears of likes and replies to her post. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	@Rule
	public ServerRule server = new ServerRule();
	MainActivity activity;
	Store.Post amy;

	@Before
	public void setUp() {
		amy = BlogTest.post(server.store, 1, 0, "Amy's news");
	}

	/**
	 * Adds memberId's like to amy's post and a LIKE notification for member 1 pointing at that
	 * post; the rows show this as "<name> liked your post".
	 */
	void like(int memberId) {
		amy.likes.add(memberId);
		server.store.addNotification(1, memberId, NotifyInfo.Type.LIKE, amy.id);
	}

	@Test
	public void listShowsWhoLikedOrRepliedMarksNewOnesAndOpensPostsAndProfiles() throws Exception {
		like(2);
		Store.Post reply = BlogTest.post(server.store, 3, amy.id, "Congrats");
		server.store.addNotification(1, 3, NotifyInfo.Type.POST_REPLY, reply.id);
		activity = BlogTest.home(server, R.id.txtNotifyListing);
		// The reply was added last and shows first, still marked new.
		ListView list = list(shown(activity, NotifyFragment.class), 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Cathy replied to your post", text(row, R.id.txtContent));
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtIsNew).getVisibility());
		assertEquals("Bella liked your post", text(list.getAdapter().getView(1, null, list), R.id.txtContent));
		// Waits until the reply's notification has a sync time, so the marking is done before rows
		// are opened.
		ServerRule.waitFor(() -> server.store.notifications.get(1).syncTime != null);

		// Both rows open amy's post in the detail; after popping back, the list is awaited at 2
		// rows again before the next click.
		for (int position = 0; position < 2; position++) {
			list.performItemClick(null, position, 0);
			BlogPostDetailFragment detail = shown(activity, BlogPostDetailFragment.class);
			ServerRule.waitFor(() -> detail.getChildFragmentManager().getFragments() != null);
			ListView replies = list((LoadMoreListFragment<?>) detail.getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0"), 1);
			assertEquals("Amy's news", text(replies.getAdapter().getView(0, null, replies), R.id.txtContent));
			activity.getSupportFragmentManager().popBackStack();
			list = list(shown(activity, NotifyFragment.class), 2);
		}
		row = list.getAdapter().getView(0, null, list);
		// Once opened, row 0 no longer carries its new mark.
		assertEquals(View.GONE, row.findViewById(R.id.txtIsNew).getVisibility());
		row.findViewById(R.id.userImageTb).performClick();
		shown(activity, MemberProfileFragment.class);
	}

	@Test
	public void syncedCountUpdatesTheHomeLabelAndTopsAnOpenList() throws Exception {
		like(2);
		activity = server.openHome(1);
		ServerRule.sync(() -> true);
		TextView label = (TextView) activity.findViewById(R.id.txtNotifyListing);
		// After the sync, the home label shows the count 1 for the single like.
		ServerRule.waitFor(() -> "Notify Listing 1".equals(label.getText().toString()));

		label.performClick();
		NotifyFragment notifications = shown(activity, NotifyFragment.class);
		list(notifications, 1);
		// the list marks what it showed as seen before anything new comes
		ServerRule.waitFor(() -> server.store.notifications.get(0).syncTime != null);
		// A second like synced while the list is open appears at the top as Cathy's.
		like(3);
		ServerRule.sync(() -> true);
		ListView list = list(notifications, 2);
		assertEquals("Cathy liked your post", text(list.getAdapter().getView(0, null, list), R.id.txtContent));
	}

	@Test
	public void laterPagesFollowTheFirstWithoutRepeatingRows() throws Exception {
		// Out of 25 notifications the first page shows 20 and onLoadMore brings the other 5; the
		// 25 distinct ids show that no row repeats across the page break.
		for (int i = 0; i < 25; i++) {
			like(2);
		}
		activity = BlogTest.home(server, R.id.txtNotifyListing);
		NotifyFragment notifications = shown(activity, NotifyFragment.class);
		list(notifications, 20).onLoadMore();
		list(notifications, 25);
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 25; i++) {
			ids.add(notifications.getAdapter().getItem(i).getId());
		}
		assertEquals(25, ids.size());
	}
}

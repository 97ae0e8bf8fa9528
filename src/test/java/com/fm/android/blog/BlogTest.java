/*
 * Robolectric tests of the blog: the post list behind the home link, writing a post, and a post's
 * detail screen with its replies and likes tabs. setUp seeds a top-level post by member 2 that has
 * one reply and one like from member 3. The tests then open member 1's home and wait on list
 * adapters. The static post, home and list helpers are shared with NotifyTest.
 */
package com.fm.android.blog;

import static com.fm.android.testing.ServerRule.shown;
import static com.fm.android.testing.ServerRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fm.android.MainActivity;
import com.fm.android.R;
import com.fm.android.member.BlogPostDetailFragment;
import com.fm.android.member.LoadMoreListFragment;
import com.fm.android.member.MemberProfileFragment;
import com.fm.android.testing.ServerRule;
import com.fm.android.widget.LoadMoreListView;
import com.fm.server.Store;
import com.fm.service.NotifyInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Amy (1) on the blog, from the home's link. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
	@Rule
	public ServerRule server = new ServerRule();
	MainActivity activity;
	Store.Post bella;

	@Before
	public void setUp() {
		bella = post(server.store, 2, 0, "Hello from Bella");
		post(server.store, 3, bella.id, "Hi Bella");
		// Member 3's like gives bella's post a like count of 1, matching its one reply.
		bella.likes.add(3);
	}

	/**
	 * A parentId of 0 makes a top-level post and any other id makes a reply to that post; each
	 * post is appended to store.posts, so its index there follows creation order.
	 */
	static Store.Post post(Store store, int memberId, int parentId, String content) {
		Store.Post p = new Store.Post();
		p.id = store.nextId();
		p.memberId = memberId;
		p.parentId = parentId;
		p.content = content;
		store.posts.add(p);
		return p;
	}

	/** Amy's home, then the screen its link opens. */
	static MainActivity home(ServerRule server, int link) throws Exception {
		MainActivity activity = server.openHome(1);
		activity.findViewById(link).performClick();
		return activity;
	}

	/** The fragment's list once it holds count rows besides its headers. */
	static LoadMoreListView list(LoadMoreListFragment<?> fragment, int count) throws Exception {
		// Waits for the adapter to exist as well as for its count, since the fragment may not have
		// built the adapter yet.
		ServerRule.waitFor(() -> fragment.getAdapter() != null && fragment.getAdapter().getCount() == count);
		return fragment.getListView();
	}

	LoadMoreListFragment<?> postList() throws Exception {
		// The fragment is added under this tag after the home click, possibly later, so it is
		// polled for before the cast.
		ServerRule.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MemberBlogPostFragment") != null);
		return (LoadMoreListFragment<?>) activity.getSupportFragmentManager().findFragmentByTag("MemberBlogPostFragment");
	}

	/** The dialog that the view opens, with its text field filled and its positive button pressed. */
	AlertDialog submit(View opener, int field, String text) {
		opener.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is taken right after the click, and the looper is then idled so its pending
		// work runs before the field is looked up and filled.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) dialog.findViewById(field)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void postListShowsAllOrOwnPostsAndOpensPostsAndProfiles() throws Exception {
		post(server.store, 1, 0, "Amy here");
		activity = home(server, R.id.txtBlogPostListing);
		// Only the 2 top-level posts are listed, not the reply; row 1 is bella's post, with its
		// one reply and one like.
		ListView list = list(postList(), 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Hello from Bella", text(row, R.id.txtContent));
		assertEquals("Bella", text(row, R.id.nickname));
		assertEquals("1 reply", text(row, R.id.txtReply));
		assertEquals("1", text(row, R.id.txtLike));

		((Spinner) activity.findViewById(R.id.spinBlogPostCate)).setSelection(1);
		// Spinner position 1 narrows the list to the member's own posts, leaving only amy's.
		list = list(postList(), 1);
		assertEquals("Amy here", text(list.getAdapter().getView(0, null, list), R.id.txtContent));

		list.performItemClick(null, 0, 0);
		shown(activity, BlogPostDetailFragment.class);
		// After a row opens the detail, popping back reloads the list, and the avatar in a row
		// then opens the profile.
		activity.getSupportFragmentManager().popBackStack();
		list = list(postList(), 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.userImageTb).performClick();
		shown(activity, MemberProfileFragment.class);
	}

	@Test
	public void newPostIsTrimmedSentAndListed() throws Exception {
		activity = home(server, R.id.txtBlogPostListing);
		list(postList(), 1);
		submit(activity.findViewById(R.id.imgAdd), R.id.txtContent, "  My first post ");
		ListView list = list(postList(), 2);
		// Leading and trailing spaces are dropped and the new post is listed first; in the store
		// it sits at index 2, after the two seeded posts, under member 1.
		assertEquals("My first post", text(list.getAdapter().getView(0, null, list), R.id.txtContent));
		assertEquals(1, server.store.posts.get(2).memberId);
	}

	@Test
	public void overlongPostStaysInTheDialogAndEmptyPostIsRefused() throws Exception {
		activity = home(server, R.id.txtBlogPostListing);
		list(postList(), 1);
		// 141 characters are refused in the dialog with the content error, and the dialog stays
		// open.
		String tooLong = new String(new char[141]).replace('\0', 'a');
		AlertDialog dialog = submit(activity.findViewById(R.id.imgAdd), R.id.txtContent, tooLong);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.new_blog_post_content_error),
				((TextView) dialog.findViewById(R.id.txtContent)).getError());

		// Blank text gets past the dialog, but the server answers with the invalid-parameter toast
		// and the store keeps only its 2 seeded posts.
		submit(activity.findViewById(R.id.imgAdd), R.id.txtContent, "   ");
		ServerRule.waitFor(() -> activity.getString(R.string.RC_INVALID_PARAM).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.store.posts.size());
	}

	@Test
	public void postShowsRepliesTakesAReplyAndALikeAndListsItsLikes() throws Exception {
		activity = home(server, R.id.txtBlogPostListing);
		list(postList(), 1).performItemClick(null, 0, 0);
		BlogPostDetailFragment detail = shown(activity, BlogPostDetailFragment.class);
		// The detail's pager holds two children whose tags follow FragmentPagerAdapter's
		// android:switcher:<pager id>:<position> form: replies at 0 and likes at 1.
		ServerRule.waitFor(() -> detail.getChildFragmentManager().getFragments() != null
				&& detail.getChildFragmentManager().getFragments().size() == 2);
		LoadMoreListFragment<?> replies = (LoadMoreListFragment<?>) detail.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		LoadMoreListFragment<?> likes = (LoadMoreListFragment<?>) detail.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		// Each tab puts header rows before its items: in replies, 0 is the post, 1 the reply count
		// and 2 the reply; in likes, 0 is the like count and 1 the liker.
		ListView list = list(replies, 1);
		View post = list.getAdapter().getView(0, null, list);
		assertEquals("Hello from Bella", text(post, R.id.txtContent));
		assertEquals("1 reply", text(list.getAdapter().getView(1, null, list), R.id.txtReplyCount));
		assertEquals("Hi Bella", text(list.getAdapter().getView(2, null, list), R.id.txtContent));
		list = list(likes, 1);
		assertEquals("1 like", text(list.getAdapter().getView(0, null, list), R.id.txtReplyCount));
		assertEquals("Cathy", text(list.getAdapter().getView(1, null, list), R.id.nickname));

		// The first like turns the label to "Liked", and a second like is refused with the
		// already-exists toast.
		post.findViewById(R.id.txtLike).performClick();
		ServerRule.waitFor(() -> text(post, R.id.txtLike).equals("Liked"));
		post.findViewById(R.id.txtLike).performClick();
		ServerRule.waitFor(() -> activity.getString(R.string.RC_LIKE_ALREADY_EXISTS).equals(ShadowToast.getTextOfLatestToast()));

		// After the reply, the post shows 2 replies and a like count of 2; the store then holds a
		// LIKE notification followed by a POST_REPLY one for member 2.
		submit(post.findViewById(R.id.txtReply), R.id.txtDescription, "Nice one");
		list = list(replies, 2);
		assertEquals("Nice one", text(list.getAdapter().getView(2, null, list), R.id.txtContent));
		assertEquals("2 replies", text(post, R.id.txtReply));
		assertEquals("2", text(post, R.id.txtLike));
		assertEquals(NotifyInfo.Type.LIKE, server.store.notifications.get(0).type);
		assertEquals(NotifyInfo.Type.POST_REPLY, server.store.notifications.get(1).type);
		assertEquals(2, server.store.notifications.get(1).memberId);
	}
}

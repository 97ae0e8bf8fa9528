/*
 * Robolectric tests of LoadMoreListView, LoadMoreGridView and PullAndLoadListView. Each test
 * builds the widget in a plain activity and fills it with 60 rows through show. Smooth scrolls
 * then get three seconds of main-looper time each, and the listeners count their calls in the
 * loads and refreshes fields. The footer's progress bar being shown marks a load in progress.
 */
package com.fm.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.fm.android.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** Load more at the end of a list or grid, and tap to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
	Activity activity;
	/**
	 * Bumped by the listeners; JUnit makes a new instance per test, so both start at zero.
	 */
	int loads, refreshes;

	@Before
	public void setUp() {
		// as after a finger's scroll: the list keeps no selection that a refresh would return to
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the list with 60 rows, in a column as a screen holds it. */
	void show(AbsListView list) {
		String[] rows = new String[60];
		Arrays.fill(rows, "row");
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		LinearLayout parent = new LinearLayout(activity);
		parent.setOrientation(LinearLayout.VERTICAL);
		// Full width, height 0 with weight 1: the list fills the column, so only some of the 60
		// rows fit and it must scroll.
		parent.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		activity.setContentView(parent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void scrollTo(AbsListView list, int position) {
		list.smoothScrollToPosition(position);
		// Three seconds of looper time let the smooth scroll finish and the widget's scroll
		// handling run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	boolean footerShown() {
		return activity.findViewById(R.id.load_more_progressBar).isShown();
	}

	@Test
	public void scrollingToTheEndLoadsMoreOnceAndShowsTheFooter() {
		LoadMoreListView list = new LoadMoreListView(activity);
		list.setOnLoadMoreListener(() -> loads++);
		show(list);
		// Position 60 is past the last row, index 59, where the footer sits.
		scrollTo(list, 60);
		assertEquals(1, loads);
		assertTrue(footerShown());
		scrollTo(list, 0);
		// Reaching the end again while still loading must not call the listener again.
		scrollTo(list, 60);
		assertEquals(1, loads);
		list.finishLoadingMore();
		assertFalse(footerShown());

		LoadMoreGridView grid = new LoadMoreGridView(activity);
		grid.setNumColumns(3);
		grid.setOnLoadMoreListener(() -> loads++);
		show(grid);
		// The grid's footer stays hidden until it loads.
		assertFalse(footerShown());
		scrollTo(grid, 59);
		// loads is shared with the list above, so the grid's first load makes it 2.
		assertEquals(2, loads);
		assertTrue(footerShown());
	}

	@Test
	public void tapOnTheHeaderRefreshesAndTheEndLoadsMoreAgainOnceFinished() {
		PullAndLoadListView list = new PullAndLoadListView(activity);
		list.setOnRefreshListener(() -> refreshes++);
		list.setOnLoadMoreListener(() -> loads++);
		show(list);
		// Child 0 is the refresh header; a second tap while refreshing is ignored, and after
		// onRefreshComplete a tap refreshes again.
		list.getChildAt(0).performClick();
		list.getChildAt(0).performClick();
		assertEquals(1, refreshes);
		list.onRefreshComplete();
		list.getChildAt(0).performClick();
		assertEquals(2, refreshes);
		list.onRefreshComplete();

		// With the header at position 0, the 60 rows end at 60, so 61 reaches the footer.
		scrollTo(list, 61);
		assertEquals(1, loads);
		assertTrue(footerShown());
		list.finishLoadingMore();
		assertFalse(footerShown());
		scrollTo(list, 0);
		scrollTo(list, 61);
		// After finishLoadingMore, a second trip to the end loads again.
		assertEquals(2, loads);
	}
}

/*
 * Builds a SwipeFlingAdapterView in a Robolectric activity over an ArrayAdapter of five strings,
 * then drives it with synthetic touch sequences. The fling listener drops the first item and
 * notifies the adapter on each exit. Exits and clicks are logged to events, so the test checks
 * both the card on top and the order of the callbacks. The drag lengths it uses tell a tap, a drag
 * that leaves the card in place, and a fling to either side apart.
 */
package com.lorentzos.flingswipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeFlingAdapterViewTest {
	final List<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e"));
	final List<String> events = new ArrayList<String>();
	SwipeFlingAdapterView stack;

	/** Drags the top card by dx from a point in its upper half and lets go. */
	void drag(float dx) {
		View top = stack.getSelectedView();
		// Touches at the card's horizontal centre, a quarter of the way down. Only x changes by
		// dx, so each move is purely sideways.
		float x = top.getLeft() + top.getWidth() / 2f, y = top.getTop() + top.getHeight() / 4f;
		stack.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		stack.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		stack.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
		// Advances the main looper a simulated second so that work posted or animated during that
		// time finishes before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	String top() {
		return ((TextView) stack.getSelectedView()).getText().toString();
	}

	@Test
	public void topCardFlungPastAnEdgeExitsThatSideAndATapClicksIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
		stack = new SwipeFlingAdapterView(activity, null);
		stack.setAdapter(adapter);
		stack.setFlingListener(new FlingCallback() {
			public void removeFirstObject() {
				items.remove(0);
				adapter.notifyDataSetChanged();
			}

			public void onLeftCardExit(Object dataObject) {
				events.add("left " + dataObject);
			}

			public void onRightCardExit(Object dataObject) {
				events.add("right " + dataObject);
			}

			public void onAdapterAboutToEmpty(int itemsInAdapter) {
			}

			public void onScroll(float scrollProgressPercent) {
			}
		});
		stack.setOnItemClickListener((position, dataObject) -> events.add("click " + dataObject));
		activity.setContentView(stack);
		shadowOf(Looper.getMainLooper()).idle();
		// Only four of the five items are laid out as children.
		assertEquals(4, stack.getChildCount());
		assertEquals("a", top());

		// A zero-length drag counts as a tap: it logs "click a" and leaves a on top.
		drag(0);
		// A tenth of the width is too short to fling: a stays on top and nothing is logged.
		drag(stack.getWidth() / 10f);
		assertEquals("a", top());
		// Half the width to the right throws a out: "right a" is logged, removeFirstObject drops
		// it, and b comes up.
		drag(stack.getWidth() / 2f);
		assertEquals("b", top());
		drag(-stack.getWidth() / 2f);
		assertEquals("c", top());
		// The log shows one click and two exits in order. The short drag added nothing.
		assertEquals(Arrays.asList("click a", "right a", "left b"), events);
	}
}

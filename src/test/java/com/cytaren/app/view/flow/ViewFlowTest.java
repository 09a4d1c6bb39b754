/*
 * Puts a four-page ViewFlow of text views A to D into an activity and records what its indicator
 * is told about scrolling and page switches. It replays slow drags from right to left to check
 * three things: a drag past half a page switches, a shorter one snaps back, and a side buffer
 * limits the pages kept as children.
 */
package com.cytaren.app.view.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

	private ViewFlow flow;
	private View switchedView;
	/**
	 * -1 means no switch has been reported yet.
	 */
	private int switchedPosition = -1;
	/**
	 * The last horizontal scroll offset reported; one page equals the flow's width.
	 */
	private int scrolledTo;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		flow = new ViewFlow(activity, null);
		flow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "A", "B", "C", "D" }));
		flow.setFlowIndicator(new ViewFlowIndicator() {
			public void setViewFlow(ViewFlow view) {
			}

			public void onScrolled(int h, int v, int oldh, int oldv) {
				scrolledTo = h;
			}

			public void onSwitched(View view, int position) {
				switchedView = view;
				switchedPosition = position;
			}
		});
		activity.setContentView(flow);
		// Runs the pending layout so the flow has a width before any drag uses it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 从右往左慢慢拖dx像素，松手后等它滑完 */
	private void drag(int dx) {
		float y = 10, x = flow.getWidth() * 0.9f;
		long down = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Eight moves 500 ms apart keep the drag slow, so the outcome rests on the distance
		// dragged.
		for (int i = 1; i <= 8; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 500, MotionEvent.ACTION_MOVE,
					x - dx * i / 8f, y, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down + 4500, MotionEvent.ACTION_UP, x - dx, y, 0));
		// Three seconds of main-looper time let the settling scroll finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private String selectedText() {
		return ((TextView) flow.getSelectedView()).getText().toString();
	}

	@Test
	public void dragPastHalfSwitchesPageAndTellsIndicator() {
		// Two thirds of a page passes the half-page mark. B (position 1) becomes selected, and the
		// scroll ends at one width.
		drag(flow.getWidth() * 2 / 3);
		assertEquals(1, switchedPosition);
		assertSame(flow.getSelectedView(), switchedView);
		assertEquals("B", selectedText());
		assertEquals(flow.getWidth(), scrolledTo);
	}

	@Test
	public void shortDragSnapsBack() {
		// One third falls short of half, so no switch is reported and the scroll returns to 0.
		drag(flow.getWidth() / 3);
		assertEquals(-1, switchedPosition);
		assertEquals("A", selectedText());
		assertEquals(0, scrolledTo);
	}

	@Test
	public void sideBufferLimitsLoadedPages() {
		// With a side buffer of 1, selecting C keeps B, C and D, which is three children;
		// setSelection itself reports the switch to position 2.
		flow.setmSideBuffer(1);
		flow.setSelection(2);
		assertEquals(3, flow.getChildCount());
		assertEquals("C", selectedText());
		assertEquals(2, switchedPosition);
		drag(flow.getWidth() * 2 / 3);
		shadowOf(Looper.getMainLooper()).idle();
		// D is the last page and has no right neighbour, so only C and D remain, and the scroll
		// sits at 3 widths.
		assertEquals(2, flow.getChildCount());
		assertEquals("D", selectedText());
		assertEquals(3 * flow.getWidth(), scrolledTo);
	}
}

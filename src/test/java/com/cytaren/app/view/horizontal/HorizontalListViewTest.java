/*
 * Exercises HorizontalListView in a 250x50 frame, with an adapter of 100-px-wide text views
 * labelled by position. It checks which items are attached as children as the data shrinks and as
 * slow leftward drags scroll the list. It also checks that a tap reports the item under the
 * finger. The adapter reads count on every call, so a test changes the data by setting count and
 * notifying.
 */
package com.cytaren.app.view.horizontal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	private HorizontalListView list;
	/**
	 * Read by getCount, so changing it and calling notifyDataSetChanged shrinks the data.
	 */
	private int count = 10;
	private int clicked = -1;

	/** count项，每项宽100像素，文字为位置 */
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused when given, so its width and text are set again on every
			// call.
			TextView text = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
			text.setWidth(100);
			text.setText(String.valueOf(position));
			return text;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new HorizontalListView(activity, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked = position;
			}
		});
		FrameLayout frame = new FrameLayout(activity);
		frame.addView(list, new FrameLayout.LayoutParams(250, 50));
		activity.setContentView(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 慢慢向左拖dx像素 */
	private void drag(int dx) {
		long down = SystemClock.uptimeMillis();
		// The drag starts at x 240, inside the 250-px-wide list, and moves left.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 10, 0));
		for (int i = 1; i <= 8; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 500, MotionEvent.ACTION_MOVE,
					240 - dx * i / 8f, 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 4500, MotionEvent.ACTION_UP, 240 - dx, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** 子View的文字，以逗号相连 */
	private String shown() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			builder.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i)).getText());
		}
		return builder.toString();
	}

	@Test
	public void showsVisibleItemsAndFollowsData() {
		// 250 px holds two full items and half of a third, so 0, 1 and 2 are attached.
		assertEquals("0,1,2", shown());
		count = 2;
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0,1", shown());
	}

	@Test
	public void dragShowsLaterItemsAndStopsAtLast() {
		drag(150);
		// After 150 px, item 0 is off-screen and item 1 spans 100-150 = -50 to 50, followed by 2
		// and 3.
		assertEquals("1,2,3", shown());
		assertEquals(-50, list.getChildAt(0).getLeft());
		// 150 + 3*200 = 750 px, which is 1000 px of items minus the 250-px view. Item 7 starts at
		// -50 and item 9 ends flush at 250.
		drag(200);
		drag(200);
		drag(200);
		assertEquals("7,8,9", shown());
		assertEquals(250, list.getChildAt(2).getRight());
	}

	@Test
	public void tapClicksItemUnderFinger() {
		drag(150);
		long down = SystemClock.uptimeMillis();
		// After the 150-px drag, x 120 falls on item 2, which spans 50 to 150.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 120, 10, 0));
		// DOWN and UP at one point 50 ms apart make a tap, not a drag.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 120, 10, 0));
		assertEquals(2, clicked);
	}
}

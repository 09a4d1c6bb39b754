/*
 * Exercises DialogUtil's loading, city and time dialogs in a Robolectric activity by sending real
 * touch drags to the wheel views and pressing the positive button. Each wheel test opens a dialog
 * bound to a TextView, turns wheels, submits, and checks the text the dialog wrote back. The main
 * looper is idled after each step so scrolling, snapping and click handlers finish before the
 * assertions run.
 */
package com.cytaren.app.model.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	private Activity activity;
	private TextView textView;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		textView = new TextView(activity);
	}

	/** 在滑动轮上慢慢拖动items项(正数向上)，松手后等它对齐 */
	private void turn(View wheel, int items) {
		// Idles first so the wheel has been laid out and has a height to measure.
		shadowOf(Looper.getMainLooper()).idle();
		// Treats the wheel as five rows tall, so one row is a fifth of its height.
		int itemHeight = wheel.getHeight() / 5;
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Drags items rows plus a third of a row; for example, with items 2 and a 500-pixel wheel,
		// a row is 100, so endY is 250 - 200 - 33 = 17 and the snap rounds back to exactly 2 rows.
		float endY = y - items * itemHeight - itemHeight / 3;
		// Eight moves 500 ms apart make a slow drag, so the release carries little speed.
		for (int i = 1; i <= 8; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 500, MotionEvent.ACTION_MOVE,
					x, y + (endY - y) * i / 8, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 4500, MotionEvent.ACTION_UP, x, endY, 0));
		// Two seconds of idle let the wheel finish snapping before its current item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Clicks the positive button of the newest alert dialog and runs its click handler.
	 */
	private void submit() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 等待框连开两次，一次关闭要把两个都关掉
	@Test
	public void loadingDialogShownTwiceIsClosedByOneCancel() {
		DialogUtil.showLoadingDialog(activity, "正在分享", null);
		DialogUtil.showLoadingDialog(activity);
		DialogUtil.cancelLoadingDialog();
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing());
	}

	@Test
	public void cityDialogWritesTurnedProvinceAndCity() {
		DialogUtil.showCityDialog(activity, textView, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Two rows up on province, then one row on city; the city wheel must already list the new
		// province's cities when it is turned.
		turn(dialog.findViewById(R.id.city_wheel_province), 2);
		turn(dialog.findViewById(R.id.city_wheel_city), 1);
		submit();
		assertEquals("天津,河西", textView.getText().toString());
	}

	@Test
	public void cityDialogStartsAtSavedCityAndResetsCityWithProvince() {
		textView.setText("广东,深圳");
		DialogUtil.showCityDialog(activity, textView, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView wheelCity = (WheelView) dialog.findViewById(R.id.city_wheel_city);
		// Opening with saved text positions both wheels on it, which puts 深圳 at index 1 of its
		// province.
		assertEquals(1, wheelCity.getCurrentItem());
		turn(dialog.findViewById(R.id.city_wheel_province), -1);
		// Changing the province moves the city wheel back to index 0.
		assertEquals(0, wheelCity.getCurrentItem());
		submit();
		assertEquals("重庆,渝中", textView.getText().toString());
	}

	@Test
	public void timeDialogWritesHourAndMinute() {
		textView.setText("23:30");
		DialogUtil.showTimeDialog(activity, textView, null);
		ViewGroup slider = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.time_slider_container);
		// 时、分两轮都循环：23往后是00
		turn(slider.getChildAt(0), 1);
		// Children 0 and 2 are the hour and minute wheels: one row up takes 23 to 00, and two rows
		// down takes 30 to 28.
		turn(slider.getChildAt(2), -2);
		submit();
		assertEquals("00:28", textView.getText().toString());
	}
}

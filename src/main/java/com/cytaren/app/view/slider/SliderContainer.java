/*
 * Builds a horizontal time picker from two cyclic WheelViews, hours 00–23 and minutes 00–59, with
 * a colon label between them, and starts it at the current time. setTime stores a copy of the
 * given Calendar and moves both wheels to its hour and minute. getTime copies that stored Calendar
 * again and overwrites only its hour and minute with the wheels' current items, so the date and
 * every other field come from the last setTime.
 */
package com.cytaren.app.view.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.view.wheel.ArrayWheelAdapter;
import com.cytaren.app.view.wheel.WheelView;

import java.util.Calendar;

/**
 * 时间选择：时、分两个循环滑动轮
 */
public class SliderContainer extends LinearLayout {

	private WheelView wheelHour, wheelMinute;
	/** setTime传入的时间，getTime只换掉其中的时和分 */
	private Calendar time;

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		wheelHour = addWheel(context, 24, textSize);
		// 冒号与两轮同底色，连成一块
		TextView textColon = new TextView(context);
		textColon.setText(":");
		textColon.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textColon.setTextColor(Color.BLACK);
		textColon.setBackgroundColor(0xFFF2F2F2);
		textColon.setGravity(Gravity.CENTER);
		textColon.setPadding(textSize / 2, 0, textSize / 2, 0);
		addView(textColon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		wheelMinute = addWheel(context, 60, textSize);
		setTime(Calendar.getInstance());
	}

	/** 加一个0到count-1的两位数滑动轮 */
	private WheelView addWheel(Context context, int count, int textSize) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			// Item i shows i zero-padded to two digits, e.g. 7 becomes "07", so a wheel's current
			// index is itself the hour or minute value.
			items[i] = String.format("%02d", i);
		}
		WheelView wheel = new WheelView(context, null);
		wheel.TEXT_SIZE = textSize;
		wheel.setCyclic(true);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new ArrayWheelAdapter(items));
		// Zero width with weight 1 splits the width left after the colon evenly between the two
		// wheels.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** 设置显示的时间 */
	public void setTime(Calendar calendar) {
		// Cloning keeps later changes to the caller's Calendar from altering the stored time, and
		// the reverse.
		time = (Calendar) calendar.clone();
		wheelHour.setCurrentItem(time.get(Calendar.HOUR_OF_DAY));
		wheelMinute.setCurrentItem(time.get(Calendar.MINUTE));
	}

	/** 取选中的时间 */
	public Calendar getTime() {
		Calendar calendar = (Calendar) time.clone();
		calendar.set(Calendar.HOUR_OF_DAY, wheelHour.getCurrentItem());
		calendar.set(Calendar.MINUTE, wheelMinute.getCurrentItem());
		return calendar;
	}
}

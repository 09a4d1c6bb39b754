/*
 * Builds and shows modal dialogs from static methods: a loading box, confirm prompts, a two-wheel
 * province and city picker, and a time slider. Each picker reads its starting value from a
 * TextView. On confirm it writes the choice back into that TextView, then calls the SubmitListener
 * with -1. The builder, the picker indexes, the loading dialog and the Calendar are static fields
 * shared by all calls, so each new call overwrites what the previous one stored.
 */
package com.cytaren.app.model.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.util.StringUtils;
import com.cytaren.app.view.slider.SliderContainer;
import com.cytaren.app.view.wheel.ArrayWheelAdapter;
import com.cytaren.app.view.wheel.OnWheelChangedListener;
import com.cytaren.app.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 对话框工具类，包含对话框的静态创建方法
 */
public class DialogUtil {

	/** 对话框 */
	private static AlertDialog.Builder dialog;

	/** 城市区域滑动轮对话框控件数据 */
	private static String currentProvince, currentCity;
	/**
	 * Province index into Config.province, and city index into the row
	 * Config.city[currentProvinceIndex]; the two arrays are read as parallel, so the province
	 * index picks the city row.
	 */
	private static int currentProvinceIndex, currentCityIndex;
	/**
	 * True when the TextView already held a comma, taken as an earlier "province,city" value to
	 * preselect.
	 */
	private static boolean hasData;

	/** 等待对话框 */
	private static ProgressDialog dialogLoading;

	/** 时间选择 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm", Locale.CHINA);
	/**
	 * Set when showTimeDialog opens and replaced again by the confirm button with the slider's
	 * value.
	 */
	private static Calendar calendar;

	/** 显示等待对话框 */
	public static void showLoadingDialog(final Activity activity) {
		// Null title and message fall back to the default texts inside the three-argument version.
		showLoadingDialog(activity, null, null);
	}

	/** 显示等待对话框 */
	public static void showLoadingDialog(final Activity activity, String title,
			String msg) {
		// A new dialog is made on every call, so the check below always sees one not yet shown.
		// One still showing is closed first, since the stored reference then points only at the
		// new one and cancelLoadingDialog could no longer reach it.
		cancelLoadingDialog();
		dialogLoading = new ProgressDialog(activity);
		// With cancelable off, the back key does not close it; only cancelLoadingDialog does.
		dialogLoading.setCancelable(false);
		if (!dialogLoading.isShowing()) {
			if (title == null) {
				title = "正在加载";
			}
			if (msg == null) {
				msg = "请稍候...";
			}
			dialogLoading.setIcon(android.R.drawable.ic_dialog_info);
			dialogLoading.setTitle(title);
			dialogLoading.setMessage(msg);
			dialogLoading.show();
		}
	}

	/** 关闭等待对话框 */
	public static void cancelLoadingDialog() {
		// The null check covers a call made before any loading dialog was ever shown.
		if (dialogLoading != null && dialogLoading.isShowing()) {
			dialogLoading.cancel();
		}
	}

	/** 选择对话框 */
	public static void showChooseDialog(final Activity activity, String title,
			String msg, final SubmitListener listener) {
		dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(true);
		dialog.create();
		title = title == null ? "提示" : title;
		dialog.setTitle(title);
		if (msg != null) {
			dialog.setMessage(msg);
		}
		// The listener always gets -1, not the button index passed to onClick.
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null) {
					listener.onSubmitListener(-1);
				}
			}
		});
		// Without a listener the dialog is a plain notice with only the confirm button; the cancel
		// button's null listener just closes it.
		if (listener != null) {
			dialog.setNegativeButton("取消", null);
		}
		dialog.show();
	}

	/** 选择对话框，自定义确认与取消文字 */
	public static void showChooseDialog(final Activity activity, String title,
			String msg, String TextSub, String TextCancel,
			final SubmitListener listener) {
		dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(true);
		dialog.create();
		title = title == null ? "提示" : title;
		dialog.setTitle(title);
		if (msg != null) {
			dialog.setMessage(msg);
		}
		// Same flow as the two-button version above, with the caller's button texts in place of
		// the defaults.
		dialog.setPositiveButton(TextSub, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener != null) {
					listener.onSubmitListener(-1);
				}
			}
		});
		if (listener != null) {
			dialog.setNegativeButton(TextCancel, null);
		}
		dialog.show();
	}

	/** 城市选择对话框 */
	public static void showCityDialog(final Activity activity,
			final TextView textView, final SubmitListener listener) {
		// For a text like "A,B", split gives currentProvince "A" and currentCity "B"; any parts
		// after a second comma are ignored.
		hasData = textView.getText().toString()
				.contains(",");
		if (hasData) {
			currentProvince = textView.getText().toString().split(",")[0];
			currentCity = textView.getText().toString().split(",")[1];
		} else {
			currentProvince = null;
			currentCity = null;
		}
		dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(true);
		dialog.create();
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_city, null);
		final WheelView wheelProvince = (WheelView) contentView
				.findViewById(R.id.city_wheel_province);
		final WheelView wheelCity = (WheelView) contentView
				.findViewById(R.id.city_wheel_city);
		// The text size is converted from 20 sp to pixels, so the wheel text follows the user's
		// font scale.
		wheelProvince.TEXT_SIZE = StringUtils.sp2px(activity, 20);
		wheelCity.TEXT_SIZE = StringUtils.sp2px(activity, 20);
		wheelProvince.setCyclic(false);
		wheelCity.setCyclic(false);
		wheelProvince.setVisibleItems(5);
		wheelCity.setVisibleItems(5);
		wheelProvince.setAdapter(new ArrayWheelAdapter(Config.province));
		// Index 0 stays when there was no earlier value or the name is not found in the list.
		currentProvinceIndex = 0;
		if (hasData) {
			for (int i = 0; i < Config.province.length; i++) {
				if (currentProvince.equals(Config.province[i])) {
					currentProvinceIndex = i;
					break;
				}
			}
		}
		wheelProvince.setCurrentItem(currentProvinceIndex);
		// The city wheel shows only the row of the selected province.
		wheelCity.setAdapter(new ArrayWheelAdapter(
				Config.city[currentProvinceIndex]));
		currentCityIndex = 0;
		if (hasData) {
			for (int i = 0; i < Config.city[currentProvinceIndex].length; i++) {
				if (currentCity
						.equals(Config.city[currentProvinceIndex][i])) {
					currentCityIndex = i;
					break;
				}
			}
		}
		wheelCity.setCurrentItem(currentCityIndex);
		// When the province changes, the city wheel is reloaded with that province's cities and
		// reset to the first one. Without this, the old city index could point past the end of a
		// shorter list.
		wheelProvince.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentProvinceIndex = newValue;
				wheelCity.setAdapter(new ArrayWheelAdapter(
						Config.city[currentProvinceIndex]));
				wheelCity.setCurrentItem(0);
			}
		});
		dialog.setTitle("请选择城市");
		dialog.setView(contentView);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both wheels are read at click time, and the text is written back as
				// "province,city", the same form the opening split expects.
				textView.setText(Config.province[wheelProvince.getCurrentItem()] + ","
								+ Config.city[wheelProvince.getCurrentItem()][wheelCity
								.getCurrentItem()]);
				if (listener != null) {
					listener.onSubmitListener(-1);
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/** 音乐自动关闭时间选择对话框 */
	public static void showTimeDialog(Activity activity,
			final TextView textView, final SubmitListener listener) {
		dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(true);
		dialog.create();
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_time, null);
		final SliderContainer sliderTime = (SliderContainer) contentView
				.findViewById(R.id.time_slider_container);
		// The default is now plus ten minutes; for example, opening at 09:55 with an empty text
		// starts the slider at 10:05.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 10);
		// A text in HH:mm form replaces the Calendar's whole time with the parsed one; only its
		// hour and minute are shown again. Any other text, such as an empty one, throws here and
		// the default is kept.
		try {
			calendar.setTime(timeFormat.parse(textView.getText()
					.toString()));
		} catch (ParseException e) {
		}
		sliderTime.setTime(calendar);
		dialog.setTitle("请选择音乐自动关闭时间");
		dialog.setView(contentView);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The slider's Calendar is formatted back as HH:mm, for example "22:30".
				calendar = sliderTime.getTime();
				textView.setText(timeFormat.format(calendar.getTime()));
				if (listener != null) {
					listener.onSubmitListener(-1);
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

}

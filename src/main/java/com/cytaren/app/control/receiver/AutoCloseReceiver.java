/*
 * At a chosen clock time it stops playback and exits the app. alarmCloseProcess reads the stored
 * "HH:mm" setting and schedules this receiver for the next time that clock time comes round. When
 * the alarm fires, onReceive stops the player service and calls finishProcess(true).
 */
package com.cytaren.app.control.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.data.share.ShareData;
import com.cytaren.app.model.data.share.ShareProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 定时关闭：到设置的时间停止播放并退出应用
 */
public class AutoCloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stops the player service before the process is killed on the next line.
		MediaPlayerService.stopPlyerService();
		CytarenApplication.finishProcess(true);
	}

	/**
	 * 按"autoclosetime"中的HH:mm设置闹钟，时间已过时为明天；存的不是时间（如"请选择"）时只取消原有的闹钟
	 */
	@SuppressLint("SimpleDateFormat")
	public static void alarmCloseProcess(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The request code, intent and flag are the same on every call, so this resolves to the
		// same PendingIntent, and cancel removes any earlier alarm; at most one close alarm is
		// pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AutoCloseReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);

		String time = ShareProperty.getInstance().getProperty(ShareData.data_property_autoclosetime);
		Calendar closeTime = Calendar.getInstance();
		try {
			// Parsing "HH:mm" yields a date in 1970, so only the hour and minute are copied onto
			// today below.
			closeTime.setTime(new SimpleDateFormat("HH:mm").parse(time));
		} catch (ParseException e) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, closeTime.get(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, closeTime.get(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time at or before now moves to tomorrow. For example, at 23:30 a setting of "07:00"
		// gives today 07:00, which has passed, so the alarm is set for 07:00 tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// RTC_WAKEUP fires at wall-clock time even while the device sleeps.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
}

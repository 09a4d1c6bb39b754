/*
 * Tests for `AutoCloseReceiver`. `alarmCloseProcess` reads the `autoclosetime` setting and
 * schedules or cancels an `RTC_WAKEUP` alarm aimed at the receiver, and `onReceive` finishes the
 * app's registered activities and stops `MediaPlayerService`. `alarmAt` formats a moment as
 * `HH:mm`, stores it, runs the process and returns the next alarm the shadowed `AlarmManager`
 * holds.
 */
package com.cytaren.app.control.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.data.share.ShareProperty;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoCloseReceiverTest {

	private ShadowAlarmManager.ScheduledAlarm alarmAt(long millis) {
		Application app = RuntimeEnvironment.getApplication();
		// `HH:mm` drops the date and the seconds, so the scheduled moment can fall up to 59 s
		// before `millis`; the assertions below allow for this.
		ShareProperty.getInstance().setProperty("autoclosetime", new SimpleDateFormat("HH:mm").format(millis));
		AutoCloseReceiver.alarmCloseProcess(app);
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void setsAlarmAtChosenTime() {
		long now = System.currentTimeMillis();
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(now + 2 * 3600 * 1000L);

		Calendar expected = Calendar.getInstance();
		expected.setTimeInMillis(now + 2 * 3600 * 1000L);
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(expected.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(expected.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
		// The trigger is in (now, now + 2 h] because only the seconds are cut off; for example, a
		// target of 12:30:40 gives 12:30:00.
		assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 2 * 3600 * 1000L);
		assertEquals(AutoCloseReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void passedTimeMeansTomorrow() {
		long now = System.currentTimeMillis();
		// A time of day an hour in the past is already gone today, so the alarm goes to tomorrow.
		// The wait is 24 h − 1 h minus up to 59 s of cut-off seconds: at 10:30:40 the setting is
		// 09:30, which fires 22 h 59 min 20 s later.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(now - 3600 * 1000L);
		long wait = alarm.getTriggerAtMs() - now;
		assertTrue(wait > 22 * 3600 * 1000L && wait <= 23 * 3600 * 1000L);
	}

	@Test
	public void promptTextCancelsAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		alarmAt(System.currentTimeMillis() + 3600 * 1000L);
		// Storing the prompt text instead of a time must remove the alarm that `alarmAt` just set.
		ShareProperty.getInstance().setProperty("autoclosetime", "请选择");
		AutoCloseReceiver.alarmCloseProcess(app);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void receivingStopsPlayerAndFinishesApp() {
		CytarenApplication app = (CytarenApplication) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// Only activities registered with the application can be finished by the receiver.
		app.addActivity(activity);

		new AutoCloseReceiver().onReceive(app, new Intent(app, AutoCloseReceiver.class));

		assertTrue(activity.isFinishing());
		// The shadow records `stopService` calls, so the stopped component can be read back.
		assertEquals(MediaPlayerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}

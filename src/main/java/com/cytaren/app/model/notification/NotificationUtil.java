/*
 * Shows one ongoing now-playing notification and holds a partial wake lock while it is shown, all
 * through static fields shared across calls. startNotification always calls stopNotification
 * first, so the old notification is cancelled and the old lock released before new ones are
 * created. The system managers are fetched once from the first context and reused.
 */
package com.cytaren.app.model.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.R;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.MeizuMainActivity;
import com.cytaren.app.model.constants.Constants;

public class NotificationUtil {

	private final static int NOTIFICATION_ID_MUSIC = 13;
	private static Notification notification;
	private static NotificationManager notificationManager;
	private static PowerManager powerManager;
	private static PowerManager.WakeLock wakeLock;
	
	/**
	 * 开始通知栏显示
	 * @param context
	 * @param song
	 * @param singer
	 */
	public static void startNotification(Context context, String song, String singer){
		stopNotification();
		
		if(powerManager == null){
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		}
		// The lock is tagged with the caller's class name. It is acquired even when the
		// notification below is skipped for empty text.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,context.getClass().getCanonicalName());
		wakeLock.acquire();
		
		if(notificationManager == null){
			notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Either string empty means no notification. A null value passes this check and is
		// concatenated as "null".
		if(!"".equals(singer) && !"".equals(song)){
			Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.app_icon_smail).setTicker("《" + song + "》-" + singer).setWhen(System.currentTimeMillis());
			Intent notificationIntent = new Intent();
			if(ApplicationConfig.isMeizu){
				notificationIntent.setClass(context, MeizuMainActivity.class);
			}else{
				notificationIntent.setClass(context, MainActivity.class);
			}
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra(Constants.PUSH_JUMP_TYPE, Constants.PUSH_JUMP_TYPE_PLAY);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras on each call.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification = builder.setContentTitle("当前播放-" +song).setContentText(singer).setContentIntent(contentIntent).build();
			// Plain assignment replaces any flags set by the builder before OR-ing in the ongoing
			// flag.
			notification.flags = Notification.FLAG_NO_CLEAR;// 不允许用户点击通知图标清除该图标
			notification.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"
			notificationManager.notify(NOTIFICATION_ID_MUSIC, notification);
		}
	}
	
	/**
	 * 关闭通知栏显示
	 */
	public static void stopNotification(){
		// The manager is null until the first start, so a stop before any start only checks the
		// lock.
		if (null != notificationManager) {
			notificationManager.cancel(NOTIFICATION_ID_MUSIC);
		}
		// release wakelock
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}

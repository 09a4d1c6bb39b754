/*
 * Central dispatch for two cross-screen mechanisms: refresh broadcasts and detail-screen launches.
 * sendRefreshReceiver packs string pairs into a Bundle and broadcasts it under REFRESH_ACTION with
 * an int refresh type. The receivers registered by BaseActivity and BaseFragment turn these
 * broadcasts into obtainRefresh calls. The jump methods pack a map into a Bundle, pick the detail
 * activity class from ApplicationConfig.isMeizu and the requested type, and start that class with
 * the type and bundle as extras.
 */
package com.cytaren.app.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.CytarenApplication;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MeizuDetailActivity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * ACT调度类
 *
 */
public class ActivityUtil {
	// REFRESH
	public static final String REFRESH_ACTION = "com.cytaren.app.refresh";
	/**
	 * Receivers read REFRESH_TYPE with a default of 0, which no constant below uses, so a missing
	 * type never matches a real refresh.
	 */
	public static final String REFRESH_TYPE = "refresh_type";
	public static final String REFRESH_BUNDLE = "refresh_bundle";
	/**
	 * Refresh types run from 1 to 15 with no gaps; each new type needs a distinct value, because
	 * receivers dispatch on the int alone.
	 */
	public static final int REFRESH_TYPE_USERCHANGE = 1;// 用户有改变 刷新initdata
	public static final int REFRESH_TYPE_ICONCHANGE = 2;// 个人头像改变
	public static final int REFRESH_TYPE_COVERCHANGE = 3;// 个人封面改变
	public static final int REFRESH_TYPE_RELATIONCHANGE = 4;// 关系改变
	public static final int REFRESH_TYPE_LRCCHANGE = 5;// 歌词需要重新加载时候使用
	public static final int REFRESH_TYPE_SCENECHANGE = 6;// 情景改变
	public static final int REFRESH_TYPE_PLAYCHANGE = 7;// 播放改变
	public static final int REFRESH_TYPE_MUSICLIKE = 8;// 喜欢
	public static final int REFRESH_TYPE_MUSICADD = 9;// 添加歌单
	public static final int REFRESH_TYPE_MUSICDOWNLOAD = 10;// 下载歌曲
	public static final int REFRESH_TYPE_MUSICDELETE = 11;
	public static final int REFRESH_TYPE_MUSICBLACK = 12;
	public static final int REFRESH_TYPE_MUSICSYNC = 13;
	public static final int REFRESH_TYPE_FANSCHANGE = 14;
	public static final int REFRESH_TYPE_PUSHCHANGE = 15;
	// Jump type
	public static final String FRAGMENT_TYPE = "fragment_type";
	/**
	 * FRAGMENT_TYPE carries the int screen id and FRAGMENT_BUNDLE the data; both go to the
	 * launched detail activity.
	 */
	public static final String FRAGMENT_BUNDLE = "fragment_bundle";
	public static final int FRAGMENT_TYPE_REG = 1;
	public static final int FRAGMENT_TYPE_SCENEPUBLIC = 2;
	public static final int FRAGMENT_TYPE_SCENEPRIVATE = 3;
	public static final int FRAGMENT_TYPE_USER = 4;
	public static final int FRAGMENT_TYPE_PLAYER = 5;
	public static final int FRAGMENT_TYPE_SEARCH = 6;
	public static final int FRAGMENT_TYPE_HOT = 7;
	public static final int FRAGMENT_TYPE_LETTER = 8;
	public static final int FRAGMENT_TYPE_SETUP = 9;
	public static final int FRAGMENT_TYPE_PERSON = 10;
	public static final int FRAGMENT_TYPE_ABOUT = 11;
	public static final int FRAGMENT_TYPE_FEEDBACK = 12;
	public static final int FRAGMENT_TYPE_RELATION = 13;
	public static final int FRAGMENT_TYPE_MINEDYNAMIC = 14;
	public static final int FRAGMENT_TYPE_MINESCENE = 15;
	public static final int FRAGMENT_TYPE_MINELIKE = 16;
	public static final int FRAGMENT_TYPE_MINELOCAL = 17;
	public static final int FRAGMENT_TYPE_MINEBLACK = 18;
	public static final int FRAGMENT_TYPE_GUIDE = 19;
	public static final int FRAGMENT_TYPE_PLANHOME = 20;
	public static final int FRAGMENT_TYPE_PLANDETAIL=21;// 时长专属详情
	public static final int FRAGMENT_TYPE_PLANVALIDATION=22;// 时长专属手机验证
	public static final int FRAGMENT_TYPE_PLANTRANSACT=23;// 时长专属办理
	public static final int FRAGMENT_TYPE_CAILING=24;// 手机彩铃
	public static final int FRAGMENT_TYPE_XUANLING=25;// 手机选铃
	public static final int FRAGMENT_TYPE_QICAI=26;// 彩铃专辑
	public static final int FRAGMENT_TYPE_RINGCAILING=27;// 彩铃彩铃
	/**
	 * ORDERING_ATTENTION lacks the FRAGMENT_TYPE prefix but shares the same 1 to 29 numbering, so
	 * new values must not collide with it.
	 */
	public static final int ORDERING_ATTENTION=28;// 预定提示
	public static final int FRAGMENT_TYPE_PLANTRANSACT_NET=29;// 时长专属办理
	
	/**
	 * 发送响应广播“刷新”
	 * 
	 * @param type
	 *            传入的刷新专用类型 依据ACTIVITYUTIL内参数进行依次调用(如果有bundle则必须添加)
	 * @param hashMap
	 *            随广播携带的数据
	 */
	public static void sendRefreshReceiver(int type,
			HashMap<String, String> hashMap) {
		// A null map still yields an empty bundle, so REFRESH_BUNDLE is always attached. Keys are
		// copied one by one, and a null value is stored as a null string.
		Bundle bundle = new Bundle();
		if (hashMap != null) {
			for (String key : hashMap.keySet()) {
				bundle.putString(key, hashMap.get(key));
			}
		}
		Intent intent = new Intent(REFRESH_ACTION);
		intent.putExtra(REFRESH_TYPE, type);
		intent.putExtra(REFRESH_BUNDLE, bundle);
		// Sent through the application context, so the caller needs no live activity. Every
		// receiver registered for the action gets the broadcast, including the screen that sent
		// it.
		CytarenApplication.getContext().sendBroadcast(intent);
	}

	/**
	 * 跳主体详情界面
	 * 
	 * @param activity
	 * @param type
	 *            目标界面
	 * @param hashMap
	 *            执行数据
	 */
	public static void jumpDetail(Activity activity, int type,
			HashMap<String, String> hashMap) {
		Bundle bundle = new Bundle();
		if (hashMap != null) {
			for (String key : hashMap.keySet()) {
				bundle.putString(key, hashMap.get(key));
			}
		}
		Intent intent = new Intent();
		// The alternate class is chosen only when isMeizu is true and type is
		// FRAGMENT_TYPE_PLAYER. With isMeizu true, type 5 opens MeizuDetailActivity while type 4
		// opens DetailActivity.
		if(ApplicationConfig.isMeizu&&type==FRAGMENT_TYPE_PLAYER)//魅族定制播放器界面
			intent.setClass(activity, MeizuDetailActivity.class);
		else
			intent.setClass(activity, DetailActivity.class);		
		intent.putExtra(FRAGMENT_TYPE, type);
		intent.putExtra(FRAGMENT_BUNDLE, bundle);
		// FLAG_ACTIVITY_NEW_TASK is set on every detail launch, including launches from an
		// activity that is already running.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	/**
	 * 跳主体详情界面
	 * 
	 * @param activity
	 * @param type
	 *            目标界面
	 * @param hashMap
	 *            执行数据
	 */
	public static void jumpDetailSerializable(Activity activity, int type,
			HashMap<String, Serializable> hashMap) {
		// Same launch as jumpDetail, but values are stored with putSerializable, so the detail
		// screen must read them with getSerializable rather than getString.
		Bundle bundle = new Bundle();
		if (hashMap != null) {
			for (String key : hashMap.keySet()) {
				bundle.putSerializable(key, hashMap.get(key));
			}
		}
		Intent intent = new Intent();
		// The class choice repeats jumpDetail's rule; change the two together to keep both launch
		// paths consistent.
		if(ApplicationConfig.isMeizu&&type==FRAGMENT_TYPE_PLAYER)//魅族定制播放器界面
			intent.setClass(activity, MeizuDetailActivity.class);
		else
			intent.setClass(activity, DetailActivity.class);
		intent.putExtra(FRAGMENT_TYPE, type);
		intent.putExtra(FRAGMENT_BUNDLE, bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

}

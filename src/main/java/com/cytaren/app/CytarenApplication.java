/*
 * Holds the application context in a static field for classes that have no context of their own.
 * It also keeps a static list of open activities, which callers fill through addActivity and
 * removeActivity, so finishProcess can finish every listed activity at once and can end the
 * process.
 */
package com.cytaren.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.cytaren.app.model.crash.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局上下文和打开的界面
 */
public class CytarenApplication extends Application {
	private static Context context;
	private static final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		// ApplicationConfig and Constants read the context while they load, so it is set first.
		context = getApplicationContext();
		super.onCreate();
		//崩溃日志
		if (ApplicationConfig.showCrash)
			CrashHandler.getInstance(this);
	}

	public static Context getContext() {
		return context;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有界面，kill为true时结束进程
	 */
	public static void finishProcess(boolean kill) {
		// Loops over a copy, so removeActivity calls made while activities finish cannot disturb
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activityList))
			activity.finish();
		// Clears the list even if the process is not killed, so a later finishProcess starts
		// empty.
		activityList.clear();
		if (kill)
			android.os.Process.killProcess(android.os.Process.myPid());
	}
}

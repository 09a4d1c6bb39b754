/*
 * Installs itself as the process's default uncaught-exception handler. On a crash it writes device
 * details and the stack trace to a log file, hands the result to CrashActivity and ends the
 * process. getInstance builds the single instance, and its constructor runs init, which registers
 * the handler. uncaughtException drives the rest on a new thread: handleException gathers package
 * and Build fields through collectDeviceInfo and passes them to saveCrashInfo2File, which fills
 * the shared logContent buffer and sets logName. The intent is built only after that, because it
 * carries isSave, logName and logContent.
 */
package com.cytaren.app.model.crash;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.control.activity.CrashActivity;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/** 单例 */
	private static CrashHandler INSTANCE = null;
	/** 应用 */
	private CytarenApplication cytarenApplication;
	/** 是否保存 */
	private boolean isSave = false;
	/** log文件名 */
	private String logName = null;
	/** log内容 */
	private StringBuffer logContent = null;

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance(CytarenApplication application) {
		// Only the first call's application is kept; later calls return the existing instance and
		// do not register the handler again.
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler(application);
		}
		return INSTANCE;
	}

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler(CytarenApplication application) {
		this.cytarenApplication = application;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Replaces whatever default handler was installed before; the previous one is neither kept
		// nor called.
		Thread.setDefaultUncaughtExceptionHandler(this);
		isSave = false;
		logName = null;
		logContent = new StringBuffer();
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable ex) {
		new Thread() {
			@Override
			public void run() {
				isSave = handleException(ex);
				Intent intent = new Intent(cytarenApplication,
						CrashActivity.class);
				// The two flags are distinct bits, so adding them gives the same value as OR-ing
				// them.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						+ Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isSave", isSave);
				intent.putExtra("logName", logName);
				intent.putExtra("logContent", logContent.toString());
				cytarenApplication.startActivity(intent);
				// Runs after startActivity, so the crash screen is requested before the process is
				// ended.
				CytarenApplication.finishProcess(true);
			}
		}.start();
	}

	/**
	 * 自定义错误处理,收集错误信息
	 */
	private boolean handleException(Throwable ex) {
		boolean isSave = false;
		// A null throwable, or a device-info map that is null or empty, leaves logContent empty
		// and logName null, and the result is false.
		if (ex == null) {
			isSave = false;
		} else {
			Map<String, String> logMap = collectDeviceInfo();
			if (logMap != null && logMap.size() > 0) {
				isSave = saveCrashInfo2File(logMap, ex);
			}
		}
		return isSave;
	}

	/**
	 * 收集设备参数信息
	 */
	private Map<String, String> collectDeviceInfo() {
		Map<String, String> logMap = new HashMap<String, String>();
		try {
			PackageManager packageManager = cytarenApplication
					.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					cytarenApplication.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				String versionCode = String.valueOf(packageInfo.versionCode);
				String versionName = packageInfo.versionName == null ? "null"
						: packageInfo.versionName;
				logMap.put("versionCode", versionCode);
				logMap.put("versionName", versionName);
			}
			// Field.get ignores its argument for static fields. Any exception in this block,
			// including a package-name lookup failure, discards the whole map and returns null.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				// A field whose value is null is written as "null".
				logMap.put(field.getName(), String.valueOf(field.get("")));
			}
		} catch (Exception e) {
			logMap = null;
		}
		return logMap;
	}

	/**
	 * 将错误信息保存到文件
	 */
	private boolean saveCrashInfo2File(Map<String, String> paramsMap,
			Throwable ex) {
		boolean isSave = false;

		// 遍历写参数
		for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// HashMap order is unspecified, so these lines appear in no fixed order. logContent is
			// only created in init and never reset, so text appended by an earlier call in the
			// same process stays in front.
			logContent.append(key + ": " + value + "\r\n"); // 写参数
		}

		// 异常错误
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		logContent.append(result); // 写堆栈
		Log.i("AAA", "result: " + result);

		// 生成log文件名
		String time = String.valueOf(System.currentTimeMillis());
		// logName is set before the write, so CrashActivity receives a path even when isSave ends
		// up false.
		logName = Config.path + "crash/" + time + ".txt";
		try {
			// 判断crash文件夹是否创建
			File crash = new File(Config.path + "crash/");
			if (!crash.exists()) {
				crash.mkdirs();
			} else {
				FileUtil.delAllFile(Config.path + "crash/");
			}
			File file = new File(logName);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// getBytes uses the platform default charset.
				fos.write(logContent.toString().getBytes());
				fos.flush();
			} finally {
				fos.close();
			}
			isSave = true;
		} catch (Exception e) {
			isSave = false;
			e.printStackTrace();
		}
		return isSave;
	}
}

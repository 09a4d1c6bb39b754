/*
 * Reads a string meta-data value from the app's manifest, returning null when absent or when the
 * package is not found.
 */
package com.cytaren.app.model.bpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送工具
 */
public class PushUtil {
	/**
	 * 读取应用的meta-data, 没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String value = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A manifest without any meta-data gives a null bundle, so the lookup is skipped and
			// null is returned.
			if (ai.metaData != null) {
				value = ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}
}

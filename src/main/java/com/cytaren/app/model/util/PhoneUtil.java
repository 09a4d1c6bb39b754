/*
 * Wraps TelephonyManager in a single shared instance for phone, SIM and network details, and reads
 * device model, brand and OS release from Build. getInstance replaces the instance whenever a
 * different Context object is passed, so the last caller's context is the one held.
 */
package com.cytaren.app.model.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 手机信息工具类
 */
public class PhoneUtil {
	
	private static PhoneUtil instance;
	private TelephonyManager tm;
	private Context context;
	
	private PhoneUtil(Context context) {
		this.tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		this.context = context;
	}

	public static PhoneUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneUtil(context);
		} else if(instance.context != context){
			instance = new PhoneUtil(context);
		}
		return instance;
	}

	public String getPhoneNumber() {
		return this.tm == null ? null : this.tm.getLine1Number();
	}

	/**
	 * Only the four listed prefixes are mapped to carrier labels. For example, "46001…" gives
	 * "unicom". Any other IMSI is returned unchanged, and null gives null.
	 */
	public static String getOperator(String IMSI) {
		if (IMSI == null) return null;
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			IMSI = "mobile";//移动公司
		} else if (IMSI.startsWith("46001")) {
			IMSI = "unicom";//联通公司
		} else if (IMSI.startsWith("46003")) {
			IMSI = "telecom";//电信公司
		}
		return IMSI;
	}

	public int getNetWorkType() {
		// Returns 0 when the telephony service was unavailable.
		return tm == null ? 0 : tm.getNetworkType();
	}

	public String getIMSI() {
		return this.tm == null ? null : this.tm.getSubscriberId();
	}

	public String getIMEI() {
		return this.tm == null ? null : this.tm.getDeviceId();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public boolean isAirModeOpen(){
		// Reads the system setting with 0 as the default, so a missing setting counts as off; only
		// the value 1 means on.
		int isAirOpen = Settings.System.getInt(context.getContentResolver(),  
				Settings.System.AIRPLANE_MODE_ON, 0);
		
		return isAirOpen == 1;
	}

}

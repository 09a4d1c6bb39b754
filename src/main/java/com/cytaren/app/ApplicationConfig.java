/*
 * Holds build and device settings as static constants: a version string, a host, a set of channel
 * names, and values worked out at class load. Those values come from the installed package's
 * meta-data, the device brand, and the telephony and Wi-Fi services. Other code reads the derived
 * flags to choose distribution-specific behavior, such as which main and player screens open and
 * whether push registration starts.
 */
package com.cytaren.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * All fields are computed once when the class loads, so CytarenApplication.getContext() must
 * already be set. Static initializers run in textual order, so channel must stay declared above
 * showUmeng and isMeizu, which read it.
 */
public class ApplicationConfig {
	//客户端版本号
	public final static String version="3.3.0";
	public final static boolean isFirst=false;
	public final static String URL_HOST="http://www.app-host.example/";
	//渠道号定制变量
	public final static String channel_91store="91store";
	public final static String channel_anzhi="anzhi";
	public final static String channel_appchina="appchina";
	public final static String channel_jinlistore="jinlistore";
	public final static String channel_mumayi="mumayi";
	public final static String channel_eoemarket="eoemarket";
	public final static String channel_gfan="gfan";
	public final static String channel_nduo="nduo";
	public final static String channel_cytaren="cytaren";
	public final static String channel_yingyongbao="yingyongbao";
	public final static String channel_wandoujia="wandoujia";
	public final static String channel_duowei="duowei";
	public final static String channel_zhihuiyun="zhihuiyun";
	public final static String channel_taobao="taobao";
	public final static String channel_samsung="samsung";
	public final static String channel_gionee="gionee";
	public final static String channel_oppo="oppo";
	public final static String channel_baidu="baidu";
	public final static String channel_xiaomi="xiaomi";
	public final static String channel_360="360";
	public final static String channel_meizu="meizu";
	public final static String channel_suning="suning";
	public final static String channel_yidongmm="yidongmm";
	public final static String channel_lenovo="lenovo";
	public final static String channel_163="163";
	public final static String channel_ceshi="ceshi";
	public final static String channel_androidmarket="androidmarket";
	
	//崩溃日志开关
	public final static boolean showCrash=false;
	//获取渠道号
	public final static String channel=getChannel();
	//是否显示友盟统计
	public final static boolean showUmeng=showUmeng();
	//魅族Flyme特殊处理
	public final static boolean isMeizu=isMeizu();
	//获取imei码
	public final static String imei=getImei();
	//获取mac码
	public final static String mac=getMac();
	
	/**
	 * Reads whatever TelephonyManager.getDeviceId returns, once at class load.
	 */
	private static String getImei(){
		TelephonyManager tm = (TelephonyManager) CytarenApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	private static String getMac(){
		WifiManager wifi = (WifiManager) CytarenApplication.getContext().getSystemService(Context.WIFI_SERVICE);
		// The MAC comes from the current Wi-Fi connection info at class load, so later network
		// changes are not reflected in the mac field.
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	
	/**
	 * "cytaren" survives only when the package lookup throws. Otherwise the UMENG_CHANNEL meta-data
	 * value replaces it.
	 */
	private static String getChannel(){
		String channel="cytaren";
		try {
			ApplicationInfo appInfo = CytarenApplication.getContext().getPackageManager().getApplicationInfo(CytarenApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return channel;
	}
	private static boolean showUmeng(){
		// Returns false for exactly the eight channels listed here and true for any other value,
		// including the default cytaren. For example, anzhi gives false and xiaomi gives true.
		if(channel.equals(channel_91store)||channel.equals(channel_androidmarket)||channel.equals(channel_anzhi)||
				channel.equals(channel_360)||channel.equals(channel_jinlistore)||channel.equals(channel_samsung)||channel.equals(channel_gionee)||channel.equals(channel_yidongmm))
			return false;
		else
			return true;
	}
	private static boolean isMeizu(){
		// Both conditions must hold: Build.BRAND must match the literal ignoring case, and channel
		// must equal channel_meizu exactly. A channel_meizu build on another brand gets false, and
		// so does a device of that brand with any other channel.
		if(Build.BRAND.equalsIgnoreCase("meizu")&&channel.equals(channel_meizu))
			return true;
		else
			return false;
	}
}

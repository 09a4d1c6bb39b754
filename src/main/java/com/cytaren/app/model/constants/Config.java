/*
 * Global mutable settings shared through static fields: storage directories, network state, push
 * counts, device values and the province and city lists. Several fields are written at runtime by
 * other classes, such as the push counts set in MainActivity.obtainData. The static initializers
 * that need a context run only once CytarenApplication has stored it.
 */
package com.cytaren.app.model.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.model.util.Utils;

/**
 * 运行时配置：目录、网络状态、推送计数、设备参数和城市数据。
 * Like Constants, it reads CytarenApplication.getContext() while it loads.
 */
public class Config {
	/** 应用存储目录，以"/"结尾 */
	public static String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cytaren/";
	/** 图片目录，接在外部存储目录之后 */
	public static String imagePath = "/cytaren/image/";
	/** 音乐目录，在path之下 */
	public static String musicDir = "music/";
	/** 网络是否可用 */
	public static boolean NETWORK_ONLINE = true;
	/** 网络类型：wifi、mobile或no */
	public static String NETWORK_STATUS = "wifi";
	/** 推送计数：为null时没有新消息 */
	public static String PUSH_SUBCOUNT_FANS = null;
	/**
	 * MainActivity.obtainData replaces all three push strings on each fetch, and showNew reads
	 * only the like and letter values.
	 */
	public static String PUSH_SUBCOUNT_LIKE = null;
	public static String PUSH_SUBCOUNT_LETTER = null;
	public static int PUSH_SUBCOUNT_RECOMMEND = 0;
	/** 推送类型 */
	public static final int PUSH_TYPE_LIKE = 1;
	public static final int PUSH_TYPE_LETTER = 2;
	public static final int PUSH_TYPE_FANS = 3;
	public static final int PUSH_TYPE_RECOMMEND = 4;
	/** 百度推送的客户端id */
	public static String bpush_cid = "";
	/** 本机mac地址 */
	public static String macAddress = Utils.getMacAddress(CytarenApplication.getContext());
	/** 位置 */
	public static double latitude = 0;
	public static double longitude = 0;
	/** 喜欢的歌曲是否已达到下载上限 */
	public static boolean isMaxSong = false;
	/** 屏幕宽度 */
	public static int deviceWidth = CytarenApplication.getContext().getResources().getDisplayMetrics().widthPixels;
	/** 默认头像 */
	public static Bitmap iconBitmap = BitmapFactory.decodeResource(CytarenApplication.getContext().getResources(), R.drawable.default_avatar_240x240);
	/** 省份，与city逐行对应 */
	public static String[] province = { "北京", "上海", "天津", "重庆", "广东", "浙江", "江苏", "四川", "湖北", "山东", "其他" };
	/** 城市：第i行是第i个省份的城市 */
	public static String[][] city = {
			{ "东城", "西城", "朝阳", "海淀" },
			{ "黄浦", "徐汇", "浦东" },
			{ "和平", "河西", "南开" },
			{ "渝中", "江北", "万州" },
			{ "广州", "深圳", "珠海", "东莞" },
			{ "杭州", "宁波", "温州" },
			{ "南京", "苏州", "无锡" },
			{ "成都", "绵阳", "宜宾" },
			{ "武汉", "宜昌", "襄阳" },
			{ "济南", "青岛", "烟台" },
			{ "其他" } };
}

/*
 * String helpers: blank checks, regex checks for email addresses and mobile numbers, current-time
 * formatting, relative-time text and sp/dip to pixel conversion. The email and phone checks reject
 * blank input before matching. friendly_time parses the same pattern that getTime produces.
 */
package com.cytaren.app.model.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、邮箱和手机号校验、时间格式
 */
public class StringUtils {
	private final static Pattern emailer = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	// 手机号：1开头的11位数字
	private final static Pattern phoner = Pattern.compile("^1[3-9]\\d{9}$");

	/** 为null、空串或只有空白时为true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static boolean isEmail(String email) {
		return !isEmpty(email) && emailer.matcher(email).matches();
	}

	public static boolean isPhoneNumber(String phone) {
		// matches requires the whole string to fit the pattern, so spaces or a leading +86 make
		// the check fail.
		return !isEmpty(phone) && phoner.matcher(phone).matches();
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 当前时间，带时区，如2013-05-20T12:30:00.000+0800 */
	public static String getTimeZone() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.CHINA).format(new Date());
	}

	/**
	 * 友好时间：刚刚、N分钟前、N小时前、昨天、前天、N天前，更早的给日期；不能解析的原样返回
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
		} catch (ParseException e) {
			return sdate;
		} catch (NullPointerException e) {
			return "";
		}
		long diff = System.currentTimeMillis() - time.getTime();
		long minutes = diff / 60000;
		// A time in the future gives a negative difference, so it also reads as just now.
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		// Days are whole 24-hour spans, not calendar days: 90 minutes gives 1 hour, 30 hours gives
		// yesterday, and 11 days falls through to the plain date.
		long days = minutes / (24 * 60);
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	/** sp转像素 */
	public static int sp2px(Context context, float sp) {
		// Adding 0.5 rounds to the nearest pixel; 15sp at a scaled density of 1.5 is 22.5, which
		// gives 23.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** dip转像素 */
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

/*
 * Starts Sina Weibo single sign-on authorisation and saves its result in the private "sina"
 * preferences file. showWeibo builds an SsoHandler and keeps it in a static field so the result
 * callback can reach it. The listener receives the outcome, and the caller can store the token
 * with keepAccessToken. readAccessToken rebuilds a token from the same keys, and clear wipes them
 * all.
 */
package com.cytaren.app.model.sina;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪微博: 授权, 以及授权结果在偏好文件中的保存
 */
public class SinaWeiboHelper {
	private static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	private static final String REDIRECT_URL = "http://www.callback.example";

	private static final String PREFERENCES_NAME = "sina";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expiresTime";
	private static final String KEY_UID = "uid";

	// The last authorisation's handler; onActivityResult hands it the SSO result.
	public static SsoHandler mSsoHandler;

	/**
	 * 显示微博授权, 结果交给listener
	 */
	public static void showWeibo(Activity activity, WeiboAuthListener listener) {
		// Each call replaces the previous handler, so only the latest authorisation can receive a
		// result.
		mSsoHandler = new SsoHandler(activity, Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL));
		mSsoHandler.authorize(listener);
	}

	/**
	 * 保存授权
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.putString(KEY_UID, uid);
		// commit writes synchronously before returning, so a readAccessToken straight afterwards
		// sees the new values.
		editor.commit();
	}

	/**
	 * 读取授权, 没有保存时token为""
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the token string and the expiry are restored here; with nothing saved the expiry is
		// 0.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString(KEY_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	/**
	 * 清除授权
	 */
	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}

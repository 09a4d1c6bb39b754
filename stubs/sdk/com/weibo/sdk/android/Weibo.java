// Stand-in for the Sina Weibo Android SDK's entry point (com.weibo.sdk.android.Weibo): no Weibo page is
// shown; authorising completes through the caller's listener with a token and uid minted here.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo {
	// 授权有效期(秒)
	private static final String EXPIRES_IN = "86400";
	// one Weibo user for the whole run, so each sign-in is the same account
	private static final String UID = String.valueOf(1000000000L + (long) (Math.random() * 1000000000L));

	private static final Weibo weibo = new Weibo();

	// appKey and redirectUrl name the app to Weibo; the stand-in needs neither
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return weibo;
	}

	// The listener is called on the main thread after the caller returns, as when the page closes.
	public void authorize(Context context, final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", "2." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", UID);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}

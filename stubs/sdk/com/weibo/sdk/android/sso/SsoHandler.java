// Stand-in for the Sina Weibo Android SDK's single sign-on handler (com.weibo.sdk.android.sso.SsoHandler):
// there is no Weibo client here, so it authorises through Weibo.authorize.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {
	private Activity activity;
	private Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		weibo.authorize(activity, listener);
	}

	// No client activity is started, so no result comes back to hand on.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

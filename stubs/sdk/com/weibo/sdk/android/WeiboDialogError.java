// Stand-in for the Sina Weibo Android SDK's authorisation page error (com.weibo.sdk.android.WeiboDialogError).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}

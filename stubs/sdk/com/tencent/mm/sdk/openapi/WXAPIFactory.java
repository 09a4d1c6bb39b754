// Stand-in for the WeChat Open SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory): the API it gives
// stands for a WeChat that takes every request and sends nothing anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			// the level from which WeChat shares to moments
			@Override
			public int getWXAppSupportAPI() {
				return 21020001;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return true;
			}
		};
	}
}

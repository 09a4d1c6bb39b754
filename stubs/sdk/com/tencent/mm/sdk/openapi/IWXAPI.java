// Stand-in for the WeChat Open SDK's app interface (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	// API level of the installed WeChat
	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}

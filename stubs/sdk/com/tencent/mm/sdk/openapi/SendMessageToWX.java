// Stand-in for the WeChat Open SDK's send-message request (com.tencent.mm.sdk.openapi.SendMessageToWX).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		// 请求的唯一标识
		public String transaction;
		public WXMediaMessage message;
		// 0 会话, 1 朋友圈
		public int scene;
	}
}

// Stand-in for the WeChat Open SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public Object mediaObject;
	public String title;
	public String description;
	// 缩略图
	public byte[] thumbData;
}

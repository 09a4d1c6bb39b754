// Stand-in for the WeChat Open SDK's music object (com.tencent.mm.sdk.openapi.WXMusicObject).
package com.tencent.mm.sdk.openapi;

public class WXMusicObject {
	// 音乐网页地址
	public String musicUrl;
	// 音乐数据地址
	public String musicDataUrl;
}

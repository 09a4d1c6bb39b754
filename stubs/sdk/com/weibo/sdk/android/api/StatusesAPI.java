// Stand-in for the Sina Weibo Android SDK's statuses API (com.weibo.sdk.android.api.StatusesAPI): nothing
// is posted; update reports completion through its listener.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	// 发送微博; lat and lon are the place, null for none
	public void update(String content, String lat, String lon, RequestListener listener) {
		JSONObject status = new JSONObject();
		try {
			status.put("id", System.currentTimeMillis());
			status.put("text", content);
		} catch (JSONException e) {
		}
		listener.onComplete(status.toString());
	}
}

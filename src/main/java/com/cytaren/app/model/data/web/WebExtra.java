/*
 * Sends miscellaneous server requests: each method builds its URL with RequestUrl, fetches it
 * through Connection, and then either drops the response or passes it to JsonParse. The push,
 * login and logout calls return nothing, so callers cannot see whether they worked. Check-update
 * and feedback report true only when the parsed code equals 0000.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.PushInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.util.List;

public class WebExtra {
	// 推送
	public static List<PushInfo> getPush(int sid) {
		String url = RequestUrl.getPushUrl(sid);
		String response = Connection.readFromByNormal(url);
		return JsonParse.parsePushList(response);
	}

	/**
	 * The response is discarded, so neither this call nor getUpdatePushAll tells the caller
	 * anything.
	 */
	public static void getUpdatePush(int userid, String token, int pushType) {
		String url = RequestUrl.getUpdatePushUrl(userid, token, pushType);
		Connection.readFromByNormal(url);
	}

	public static void getUpdatePushAll(int sid, String token, String pushData) {
		String url = RequestUrl.getUpdatePushAllUrl(sid, token, pushData);
		Connection.readFromByNormal(url);
	}

	/**
	 * Uses readFromByHeader, unlike the push calls above; logout below does the same.
	 */
	public static void getLoginClient(int type, String clientid) {
		String url = RequestUrl.getLoginClientUrl(type, clientid);
		Connection.readFromByHeader(url);
	}

	public static void getLogoutClient(int type, String clientid) {
		String url = RequestUrl.getLogoutClientUrl(type, clientid);
		Connection.readFromByHeader(url);
	}

	public static boolean getCheckUpdate() {
		String url = RequestUrl.getCheckUpdateUrl();
		String response = Connection.readFromByNormal(url);
		// Any parsed code other than 0000 gives false.
		return JsonParse.parseCode(response).equals("0000");
	}

	public static boolean getFeedback(UserInfo info, String content, String img) {
		String url = RequestUrl.getFeedbackUrl(info, content, img);
		String response = Connection.readFromByNormal(url);
		return JsonParse.parseCode(response).equals("0000");
	}
}

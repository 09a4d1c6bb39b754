/*
 * Sends user actions to the server, each by building a URL with RequestUrl and fetching it through
 * Connection. Success is judged per endpoint. The readFromByNormal calls check JsonParse.parseCode
 * for 0000. Scene edit, like delete and black cancel check parseStatus for 200. Like add, black
 * add, music add and store hand the raw response back for the caller to parse, scene add returns a
 * parsed list, and tag erase returns nothing.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.util.List;

import org.json.JSONObject;

public class WebOperate {
	public static boolean getConcern(int sid, int csid, String access_token) {
		String url = RequestUrl.getConcernUrl(sid, csid, access_token);
		String response = Connection.readFromByNormal(url);
		return JsonParse.parseCode(response).equals("0000");
	}

	public static boolean getConcernCancel(int sid, int csid, String access_token) {
		String url = RequestUrl.getConcernCancelUrl(sid, csid, access_token);
		String response = Connection.readFromByNormal(url);
		return JsonParse.parseCode(response).equals("0000");
	}

	/**
	 * Returns the scene list parsed from the reply instead of a success flag.
	 */
	public static List<SceneInfo> getSceneAdd(String name) {
		String url = RequestUrl.getSceneAddUrl(name);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseSceneList(response);
	}

	public static boolean getSceneEdit(int id, String name) {
		String url = RequestUrl.getSceneEditUrl(id, name);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseStatus(response) == 200;
	}

	public static boolean getSceneDelete(int sid, String access_token, int id) {
		String url = RequestUrl.getSceneDeleteUrl(sid, access_token, id);
		String response = Connection.readFromByNormal(url);
		return JsonParse.parseCode(response).equals("0000");
	}

	public static String getLikeAdd(ActivityInfo info, String subjectText,
			JSONObject attrs) {
		String url = RequestUrl.getLikeAddUrl(info, subjectText, attrs);
		return Connection.readFromByHeader(url);
	}

	public static boolean getLikeDelete(String actids) {
		String url = RequestUrl.getLikeDeleteUrl(actids);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseStatus(response) == 200;
	}

	public static String getBlackAdd(ActivityInfo info, String subjectText,
			JSONObject attrs) {
		String url = RequestUrl.getBlackAddUrl(info, subjectText, attrs);
		return Connection.readFromByHeader(url);
	}

	/**
	 * erased only goes into the URL; the reply is judged by status 200 either way.
	 */
	public static boolean getBlackCancel(String musiccode,boolean erased) {
		String url = RequestUrl.getBlackCancelUrl(musiccode,erased);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseStatus(response) == 200;
	}

	public static String getMusicAdd(String activityJson, String subjectText,
			JSONObject attrs) {
		String url = RequestUrl.getMusicAddUrl(activityJson, subjectText, attrs);
		return Connection.readFromByHeader(url);
	}

	public static String getMusicToStore(ActivityInfo info) {
		String url = RequestUrl.addMusicToStoreUrl(info);
		return Connection.readFromByHeader(url);
	}

	// 发送成功--》id 否则--》null
	public static String getMessageSend(int sid, String access_token,
			String text, String nickname) {
		String url = RequestUrl.getMessageSendUrl(sid, access_token, text,
				nickname);
		String response = Connection.readFromByNormal(url);
		// The same response is read twice: first for the code, then, only on 0000, for the message
		// id.
		boolean success = JsonParse.parseCode(response).equals("0000");
		return success ? JsonParse.parseMessageId(response) : null;
	}

	/**
	 * The reply is ignored, so the caller gets no result.
	 */
	public static void getTagErase(String eraseUid) {
		String url = RequestUrl.getTagEraseUrl(eraseUid);
		Connection.readFromByHeader(url);
	}
}

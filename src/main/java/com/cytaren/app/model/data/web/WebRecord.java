/*
 * Sends record requests for general records, shares, listens, plays and searches. Each method
 * builds a URL with RequestUrl and fetches it with Connection.readFromByHeader, discarding the
 * reply, so none returns a result or signals failure.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import org.json.JSONObject;

public class WebRecord {
	public static void getRecord(int stype, String content) {
		String url = RequestUrl.getRecordUrl(stype, content);
		Connection.readFromByHeader(url);
	}

	public static void getRecordShare(ActivityInfo info, int type) {
		String url = RequestUrl.getRecordShareUrl(info, type);
		Connection.readFromByHeader(url);
	}

	public static void getRecordListen(ActivityInfo info, String subjectText,
			JSONObject attrs) {
		String url = RequestUrl.getRecordListenUrl(info, subjectText, attrs);
		Connection.readFromByHeader(url);
	}

	/**
	 * Here the scene id is a String, while getRecordShare sends the int ActivityInfo.sceneid.
	 */
	public static void getRecordPlay(String musicCode, String sceneId, int sceneType) {
		String url = RequestUrl.getRecordPlayUrl(musicCode, sceneId, sceneType);
		Connection.readFromByHeader(url);
	}

	/**
	 * sid arrives as a String here, while WebObtain passes sid as an int. outcount goes into the
	 * URL together with the search text.
	 */
	public static void getRecordSearch(String sid, int stype,
			int outcount, String str_search) {
		String url = RequestUrl.getRecordSearchUrl(sid, stype, outcount,
				str_search);
		Connection.readFromByHeader(url);
	}
}

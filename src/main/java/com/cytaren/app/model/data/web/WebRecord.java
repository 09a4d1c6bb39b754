package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import org.json.JSONObject;

/**
 * Reporting calls. Every one goes through readFromByHeader and discards the response.
 */
public class WebRecord {
	public static void getRecord(int stype, String content) {
		String url = RequestUrl.getRecordUrl(stype, content);
		Connection.readFromByHeader(url);
	}

	public static void getRecordShare(ActivityInfo info, int type) {
		String url = RequestUrl.getRecordShareUrl(info, type);
		Connection.readFromByHeader(url);
	}

	public static void getRecordListen(ActivityInfo info, String client_id,
			JSONObject attrs) {
		String url = RequestUrl.getRecordListenUrl(info, client_id, attrs);
		Connection.readFromByHeader(url);
	}

	/**
	 * Here stype is a String, while getRecord takes an int.
	 */
	public static void getRecordPlay(String stype, String text, int type) {
		String url = RequestUrl.getRecordPlayUrl(stype, text, type);
		Connection.readFromByHeader(url);
	}

	public static void getRecordSearch(String client_id, int stype,
			int outcount, String str_search) {
		String url = RequestUrl.getRecordSearchUrl(client_id, stype, outcount,
				str_search);
		Connection.readFromByHeader(url);
	}
}

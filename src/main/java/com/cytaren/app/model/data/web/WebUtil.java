/*
 * A single static helper fetches a page of listening users for a music id. It uses the same header
 * read and the same parseActivityList(-1, false) call as WebSlide.getNotice, but stores nothing in
 * ShareProperty.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.util.List;

public class WebUtil {
	
	/**
	 * 获取收听用户列表
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @param musicid
	 * @return
	 */
	public static List<ActivityInfo> getLikeUser(int currentPage, int pageRows,
			String musicid) {
		String url = RequestUrl.getLikeUserUrl(currentPage, pageRows, musicid);
		String json = Connection.readFromByHeader(url);
		return JsonParse.parseActivityList(json, -1, false);
	}
}

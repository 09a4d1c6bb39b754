/*
 * Static helpers for paged lists. Each one builds a URL with RequestUrl, reads the raw JSON
 * through Connection, and passes it to a JsonParse method that returns beans or tag arrays. For
 * some first pages, the raw JSON is also written into the shared ShareProperty instance, keyed by
 * the request URL. The methods keep no state of their own. getUserRecommend is the exception: it
 * returns the unparsed JSON string to the caller.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.MessageInfo;
import com.cytaren.app.bean.MessageTalkInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.util.List;

/**
 * 网络请求滑动效果数据控制类
 */
public class WebSlide {
	/**
	 * 获取最新通知数据
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @return
	 */
	public static List<ActivityInfo> getNotice(int currentPage, int pageRows) {
		String url = RequestUrl.getNoticeUrl(currentPage, pageRows);
		String json = Connection.readFromByHeader(url);
		// Only page 0 is written, so the entry under this URL always holds the latest first-page
		// response. Later pages are never stored.
		if (currentPage == 0) {
			ShareProperty.getInstance().setProperty(url, json);
		}
		// The arguments -1 and false are the same ones WebUtil.getLikeUser passes to the same
		// parser.
		return JsonParse.parseActivityList(json, -1, false);
	}

	/**
	 * 获取最新私信数据
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @param sid
	 * @param token
	 * @return
	 */
	public static List<MessageInfo> getLetter(int currentPage, int pageRows,
			int sid, String token) {
		String url = RequestUrl.getLetterUrl(currentPage, pageRows, sid, token);
		String json = Connection.readFromByNormal(url);
		// This follows the same page-0 rule as getNotice. Here the response is read with
		// readFromByNormal instead of readFromByHeader.
		if (currentPage == 0) {
			ShareProperty.getInstance().setProperty(url, json);
		}
		return JsonParse.parseMessageList(json);
	}

	/**
	 * 获取私信详情
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @param userid
	 * @param token
	 * @param msgid
	 * @return
	 */
	public static List<MessageTalkInfo> getMessageTalk(int currentPage,
			int pageRows, int userid, String token, String msgid) {
		String url = RequestUrl.getMessageTalkUrl(currentPage, pageRows,
				userid, token, msgid);
		// The conversation pages are never written to ShareProperty, so every call depends on a
		// fresh response.
		String json = Connection.readFromByNormal(url);
		return JsonParse.parseMessageTalkList(json);
	}

	/**
	 * 获取关注列表人
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @param sid
	 * @return
	 */
	public static List<UserInfo> getUserConcern(int currentPage, int pageRows,
			int sid, int userid) {
		String url = RequestUrl.getUserConcernUrl(currentPage, pageRows, sid,
				userid);
		String json = Connection.readFromByNormal(url);
		// The response is stored only when sid equals userid and the page is 0. For example, sid
		// 5, userid 5, page 0 is stored; sid 5, userid 7 is not.
		if (sid == userid && currentPage == 0) {
			ShareProperty.getInstance().setProperty(url, json);
		}
		return JsonParse.parseUserList(json);
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @param sid
	 * @return
	 */
	public static List<UserInfo> getUserFans(int currentPage, int pageRows,
			int sid, int userid) {
		String url = RequestUrl.getUserFansUrl(currentPage, pageRows, sid,
				userid);
		String json = Connection.readFromByNormal(url);
		// This uses the same storage condition as getUserConcern, applied to the fans URL.
		if (sid == userid && currentPage == 0) {
			ShareProperty.getInstance().setProperty(url, json);
		}
		return JsonParse.parseUserList(json);
	}

	/**
	 * 获取推荐用户数据
	 * 
	 * @return
	 */
	public static String getUserRecommend() {
		String url = RequestUrl.getUserRecommendUrl();
		// The JSON is returned unparsed, so the caller must parse it.
		return Connection.readFromByHeader(url);
	}

	/**
	 * 获取推荐用户Tag
	 * 
	 * @param type
	 * @return
	 */
	public static List<String[]> getUserRecommendTag(int type) {
		// getLetterTag uses the same getNewTagUrl builder. The two methods differ only in which
		// parser reads the response.
		String url = RequestUrl.getNewTagUrl(type);
		String json = Connection.readFromByHeader(url);
		return JsonParse.parseUserRecommendTagList(json);
	}

	/**
	 * 获取私信Tag
	 * 
	 * @param type
	 * @return
	 */
	public static List<String[]> getLetterTag(int type) {
		String url = RequestUrl.getNewTagUrl(type);
		String json = Connection.readFromByHeader(url);
		return JsonParse.parseLetterTagList(json);
	}
}

/*
 * Fetches lists for display: each method builds a URL with RequestUrl, reads it through
 * Connection, and converts the text with the JsonParse parser that matches the endpoint. All
 * activity feeds go through parseActivityList, differing only in the int passed as its second
 * argument, and every one passes false as the third. getUserDynamic is the only method with a side
 * effect: it also stores the first page of the current user's feed in ShareProperty.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.util.List;

public class WebObtain {
	public static List<UserInfo> getUserSearch(int sid, String text) {
		String url = RequestUrl.getUserSearchUrl(sid, text);
		String response = Connection.readFromByNormal(url);
		return JsonParse.parseUserList(response);
	}

	/**
	 * Takes no user argument, uses readFromByHeader unlike getUserSearch, and parses with the
	 * separate hot-list parser.
	 */
	public static List<UserInfo> getUserHot() {
		String url = RequestUrl.getUserHotUrl();
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseUserHotList(response);
	}

	public static List<ActivityInfo> getPublicDynamic(int offset, int limit,
			int cid) {
		String url = RequestUrl.getPublicDynamicUrl(offset, limit, cid);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseActivityList(response, 0, false);
	}

	/**
	 * Differs from getPublicDynamic only by adding userid to the URL; the reply is parsed the same
	 * way.
	 */
	public static List<ActivityInfo> getPublicDynamicLogin(int offset,
			int limit, int cid, int userid) {
		String url = RequestUrl.getPublicDynamicLoginUrl(offset, limit, cid,
				userid);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseActivityList(response, 0, false);
	}

	public static List<ActivityInfo> getPrivateDynamic(int offset, int limit,
			int cid, int stype, int userid) {
		String url = RequestUrl.getPrivateDynamicUrl(offset, limit, cid,
				stype, userid);
		String response = Connection.readFromByHeader(url);
		return JsonParse
				.parseActivityList(response, 4, false);
	}

	public static List<ActivityInfo> getUserDynamic(int offset, int limit,
			int sid) {
		String url = RequestUrl.getUserDynamicUrl(offset, limit, sid);
		String response = Connection.readFromByHeader(url);

		// 缓存当前用户第一页的动态
		if (Constants.userInfo != null && Constants.userInfo.sid == sid
				&& offset == 0) {
			ShareProperty.getInstance().setProperty(url, response);
		}
		return JsonParse.parseActivityList(response, 1, false);
	}

	public static List<ActivityInfo> getUserBlack(int offset, int limit,
			int sid) {
		String url = RequestUrl.getUserBlackUrl(offset, limit, sid);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseActivityList(response, -1,
				false);
	}

	public static List<SceneInfo> getUserScene(int offset, int limit, int sid) {
		String url = RequestUrl.getUserSceneUrl(offset, limit, sid);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseSceneList(response);
	}

	public static List<ActivityInfo> getUserLike(int offset, int limit, int sid) {
		String url = RequestUrl.getUserLikeUrl(offset, limit, sid);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseActivityList(response, 2, false);
	}

	public static List<ActivityInfo> getPlazaActivity(int offset, int limit,
			int sid) {
		String url = RequestUrl.getPlazaActivityUrl(offset, limit, sid);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseActivityList(response, 0, false);
	}

	/**
	 * One request serves both cases: the same response is parsed for music URLs when isMusic is
	 * true and for lyric URLs otherwise.
	 */
	public static List<String> getAddress(String musiccode, boolean isMusic) {
		String url = RequestUrl.getAddressUrl(musiccode);
		String response = Connection.readFromByNormal(url);
		return isMusic ? JsonParse.getUrlMusicList(response) : JsonParse
				.getUrlLrcList(response);
	}

	public static List<ActivityInfo> getSearchMusicRecommend() {
		String url = RequestUrl.getSearchMusicRecommendUrl();
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseSearchMusicRecommendList(response);
	}

	public static List<ActivityInfo> getSearchMusic(String text, int offset,
			int limit) {
		String url = RequestUrl.getSearchMusicUrl(text, offset, limit);
		String response = Connection.readFromByHeader(url);
		return JsonParse.parseSearchMusicList(response);
	}
}

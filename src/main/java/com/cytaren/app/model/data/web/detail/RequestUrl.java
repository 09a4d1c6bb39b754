/*
 * Builds the GET request URLs the app sends to its music and social web service, as static
 * string-returning methods that keep no state beyond their constants. Requests go to one of three
 * entry points: the android.do query endpoint, per-module pages under v2/, or system.do. Most
 * methods end with URL_QUERY, a shared device suffix fixed once from ApplicationConfig when the
 * class is first initialized. Free text is usually percent-encoded twice in UTF-8, while ids,
 * tokens and numbers are inserted as given. Several builders catch encoding exceptions and return
 * whatever string they held at that point.
 */
package com.cytaren.app.model.data.web.detail;

import android.annotation.SuppressLint;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Every method is static and builds only a string, so callers can use them from any thread;
 * nothing here opens a connection or reads a response.
 */
public class RequestUrl {
	/**
	 * Methods on this base add their operation as the "method" query parameter right after the
	 * "?", so their first parameter needs no leading "&".
	 */
	private static final String URL_API_IPHONE = "http://www.service.example/android.do?";
	private static final String URL_API_V2 = "http://www.service.example/v2/";
	private static final String URL_API_SYS = "http://www.service.example/system.do?";
	private static final String ANDROID_ACTION = "android.do?";
	private static final String V2_ACTION = "v2/";
	/**
	 * Because this is a static final field, channel, version, imei and mac are read once when the
	 * class initializes, so later changes to ApplicationConfig do not reach URLs built afterwards.
	 * It starts with "&", so it can only follow an existing query string.
	 */
	private static final String URL_QUERY = "&dv=Android_"
			+ ApplicationConfig.channel + "&vr=" + ApplicationConfig.version + "&imei="
			+ ApplicationConfig.imei + "&mac=" + ApplicationConfig.mac;

	// 读用户头像
	public static String getIconUrl(String headimg) {
		// The file name is appended without encoding, so a name with spaces or reserved characters
		// is passed on unchanged.
		return "http://www.service.example/user/um180/" + headimg;
	}

	// 读用户背景
	public static String getCoverUrl(String covimg) {
		return "http://www.service.example/user/cover/" + covimg;
	}

	/** 注册地址 **/
	public static String getRegUrl(String nickname, String email, String pwd,
			int sex, String city, String mobile, String head) {
		// A StringBuffer is used so that, if encoding fails partway, the text appended before the
		// failure is still returned. For example, a failure while encoding city leaves only the
		// first block, with no city, mobile or headimg.
		StringBuffer buffer = new StringBuffer();
		try {
			// Encode 2次
			buffer.append(URL_API_IPHONE
					+ "method=regByTerminal&nickname="
					+ URLEncoder.encode(URLEncoder.encode(nickname, "utf-8"),
							"utf-8") + "&email=" + URLEncoder.encode(email, "utf-8")
					+ "&pwd=" + URLEncoder.encode(pwd, "utf-8")
					+ "&sex=" + sex + "&terminal=1&channel="
					+ ApplicationConfig.channel + ApplicationConfig.version + URL_QUERY);
			// City is double-encoded like the nickname; "a b" becomes "a+b" after the first pass
			// and "a%2Bb" after the second, so the server must decode twice.
			buffer.append("&city="
					+ URLEncoder.encode(URLEncoder.encode(city, "utf-8"),
							"utf-8"));
			// Mobile and headimg are added only when present, so an empty value leaves the
			// parameter out instead of sending "&mobile=".
			if (!StringUtils.isEmpty(mobile)) {
				buffer.append("&mobile=" + URLEncoder.encode(mobile, "utf-8"));
			}
			// The head image name is appended without encoding, unlike the other fields.
			if (!StringUtils.isEmpty(head)) {
				buffer.append("&headimg=" + head);
			}
		} catch (Exception e) {
			// The catch takes any Exception, so a NullPointerException from URLEncoder on a null
			// nickname, email, pwd or city also ends here, and the partial buffer is returned.
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/** 登录地址 **/
	public static String getLoginByRegUrl(String username, String password) {
		// Starting from "" means a failed encode returns an empty string instead of null.
		String url = "";
		try {
			// The username is encoded once but the password twice, so the two values reach the
			// server at different decoding depths.
			url = URL_API_IPHONE + "method=login&username="
					+ URLEncoder.encode(username, "utf-8")
					+ "&password="
					+ URLEncoder.encode(URLEncoder.encode(password, "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 新浪登录地址 **/
	public static String getLoginBySinaUrl(String userId, String token,
			String exp) {
		// userId, token and exp are appended raw, so callers must pass values that are already
		// URL-safe.
		return URL_API_V2 + "user.do?method=loginAsWeibo&usersnsid="
				+ userId + "&token=" + token + "&expiresin=" + exp + URL_QUERY;
	}

	/** 绑定clientId地址 **/
	public static String getLoginClientUrl(int type, String cid) {
		// These push-binding URLs end without URL_QUERY, so they carry no device or version
		// fields.
		return URL_API_V2 + "ping.do?method=bindAndroidPushCID&type=" + type
				+ "&cid=" + cid;
	}

	/** 解绑clientId地址 **/
	public static String getLogoutClientUrl(int type, String cid) {
		return URL_API_V2 + "ping.do?method=unbindAndroidPushCID&type=" + type
				+ "&cid=" + cid;
	}

	/** 上传个人信息地址 **/
	public static String getUploadPersonUrl(UserInfo userInfo, String desc) {
		// All four text fields are read from userInfo; a null name or city makes URLEncoder throw
		// a NullPointerException, which this catch does not handle.
		String url = "";
		try {
			url = URL_API_IPHONE
					+ "method=updateUser&nickname="
					+ URLEncoder.encode(URLEncoder.encode(userInfo.name,
							"utf-8"), "utf-8") + "&usercity="
					+ URLEncoder.encode(URLEncoder.encode(userInfo.city,
							"utf-8"), "utf-8") + "&sex=" + userInfo.gender
					+ "&userdes="
					+ URLEncoder.encode(URLEncoder.encode(desc, "utf-8"),
							"utf-8") + "&userid=" + userInfo.sid + "&usercode="
					+ userInfo.auth_token + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 查询SNS绑定状态 **/
	public static String getSinaIsBindUrl(int type, int sid, String token) {
		// Identity here is the numeric user id plus the usercode token, the same pair most
		// android.do calls below use.
		return URL_API_IPHONE + "method=isBindSNS&userid=" + sid + "&usercode="
				+ token + "&snstype=" + type + URL_QUERY;
	}

	/** 新浪绑定 **/
	public static String getSinaBindUrl(String usersnsid, String token,
			String expiresin) {
		// refreshtoken is always sent as 0.
		return URL_API_V2 + "user.do?method=bindAsWeibo&usersnsid="
				+ usersnsid + "&token=" + token + "&expiresin=" + expiresin
				+ "&refreshtoken=0" + URL_QUERY;
	}

	/** 新浪解绑 **/
	public static String getSinaUnbindUrl(int userid, String code, int type) {
		return URL_API_IPHONE + "method=unbindSNS&userid=" + userid
				+ "&usercode=" + code + "&snstype=" + type + URL_QUERY;
	}

	/** 新浪分享地址 **/
	public static String getSinaSyncUrl(int userid, String code,
			String syncswitch) {
		// snstype is fixed at 3 here, while the bind-status and unbind builders take the type as a
		// parameter.
		return URL_API_IPHONE + "method=saveSNS&userid=" + userid
				+ "&usercode=" + code + "&snstype=3&snssavecode=" + syncswitch
				+ URL_QUERY;
	}

	// 上传用户头像
	public static String getUploadIconUrl(String filename) {
		// The filename goes into a query parameter without encoding and without URL_QUERY.
		return "http://www.service.example/iphoneupload?filename=" + filename;
	}

	public static String getUploadHeadUrl(int userid, String usercode,
			String filename) {
		// Registers an uploaded file name as the user's head image on the android.do endpoint.
		return URL_API_IPHONE + "method=updateHead&userid="
				+ userid + "&usercode=" + usercode + "&filename=" + filename
				+ URL_QUERY;
	}

	public static String getUploadCoverUrl(String coverImg) {
		// Ends without URL_QUERY, unlike most v2 builders.
		return URL_API_V2 + "upload.do?method=uploadUserCover&filename="
				+ coverImg;
	}

	public static String getUserOtherUrl(int currentPage, int perPage,
			int userId, int myId) {
		// android.do lists are paged by page number: currentPage is passed through unchanged, not
		// multiplied by the page size.
		return URL_API_IPHONE + "method=getUserAllInfo&userid=" + userId
				+ "&myid=" + myId + "&currentPage=" + currentPage + "&perPageRows=" + perPage
				+ URL_QUERY;
	}

	public static String getNoticeUrl(int currentFetchRound,
			int defaultFetchSize) {
		// v2 lists are paged by item offset: for round 2 with size 20, cursor is 2*20 = 40 and
		// offset is 20, so the server returns items 40 to 59.
		return URL_API_V2 + "scene.do?method=feedUserActByCat&cat=82"
				+ "&cursor=" + (currentFetchRound * defaultFetchSize)
				+ "&offset=" + defaultFetchSize + URL_QUERY;
	}

	/**私信地址**/
	public static String getLetterUrl(int currentFetchRound,
			int defaultFetchSize, int userid, String usercode) {
		// Here the round is sent as currentPage directly, so round 2 with size 20 asks for page 2.
		return URL_API_IPHONE + "method=getMessage&currentPage="
				+ currentFetchRound + "&perPageRows=" + defaultFetchSize
				+ "&userid=" + userid + "&usercode=" + usercode + URL_QUERY;
	}

	/**对话地址**/
	public static String getMessageTalkUrl(int currentFetchRound,
			int defaultFetchSize, int userid, String usercode, String msgid) {
		// msgid selects the conversation whose replies are paged.
		return URL_API_IPHONE + "method=getReplyMessage&currentPage="
				+ currentFetchRound + "&perPageRows=" + defaultFetchSize
				+ "&userid=" + userid + "&usercode=" + usercode + "&msgid="
				+ msgid + URL_QUERY;
	}

	/**发送私信**/
	public static String getMessageSendUrl(int userid, String usercode,
			String content, String othernick) {
		String url = "";
		try {
			// Both the recipient nickname and the message body are double-encoded; userid and
			// usercode are not.
			url = URL_API_IPHONE
					+ "method=sendMessage&othernick="
					+ URLEncoder.encode(URLEncoder
							.encode(othernick, "utf-8"), "utf-8") + "&userid="
					+ userid + "&usercode=" + usercode + "&content="
					+ URLEncoder.encode(URLEncoder.encode(content, "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**我的关注**/
	public static String getUserConcernUrl(int currentFetchRound,
			int defaultFetchSize, int myId, int userid) {
		// userid is the profile being viewed and myId is the caller, so the server can mark
		// relations from the caller's side.
		return URL_API_IPHONE + "method=getUserAtten&currentPage="
				+ currentFetchRound + "&perPageRows=" + defaultFetchSize
				+ "&userid=" + userid + "&myid=" + myId + URL_QUERY;
	}

	/**我的粉丝**/
	public static String getUserFansUrl(int currentFetchRound,
			int defaultFetchSize, int myId, int userid) {
		return URL_API_IPHONE + "method=getUserFans&currentPage="
				+ currentFetchRound + "&perPageRows=" + defaultFetchSize
				+ "&userid=" + userid + "&myid=" + myId + URL_QUERY;
	}

	/**根据标签查找用户**/
	public static String getUserRecommendUrl() {
		String url = "";
		try {
			url = URL_API_V2 + "user.do?method=findFriends" + URL_QUERY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 获取最新标签 **/
	public static String getNewTagUrl(int type) {
		String url = "";
		try {
			// Asks for a fixed first window of up to 200 entries (cursor 0, offset 200) and does
			// not page.
			url = URL_API_V2 + "user.do?method=getsubs&type=" + type
					+ "&cursor=0&offset=200" + URL_QUERY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**清除提醒**/
	public static String getTagEraseUrl(String uid) {
		String url = "";
		try {
			// The parameter named uid is sent as nid.
			url = URL_API_V2 + "user.do?method=EraseNotif&nid=" + uid + URL_QUERY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/**搜索**/
	public static String getUserSearchUrl(int userid, String searchtext) {
		String url = "";
		try {
			// Only the search text is encoded, twice; the user id is numeric.
			url = URL_API_IPHONE
					+ "method=findFriends&userid=" + userid
					+ "&searchtext="
					+ URLEncoder.encode(URLEncoder.encode(searchtext, "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**推荐用户**/
	public static String getUserHotUrl() {
		// Takes no arguments; the only query parameters are the method and the device suffix.
		return URL_API_V2 + "user.do?method=recommandUser" + URL_QUERY;
	}

	/** 关注用户 **/
	public static String getConcernUrl(int myId, int userid, String usercode) {
		// The follow and unfollow builders differ only in the method name, so their parameters
		// must stay in step.
		return URL_API_IPHONE + "method=attention&myid=" + myId
				+ "&userid=" + userid + "&usercode=" + usercode + URL_QUERY;
	}

	/** 取消关注用户 **/
	public static String getConcernCancelUrl(int myId, int userid,
			String usercode) {
		return URL_API_IPHONE + "method=unAttention&myid="
				+ myId + "&userid=" + userid + "&usercode=" + usercode
				+ URL_QUERY;
	}

	/**发送反馈**/
	public static String getFeedbackUrl(UserInfo userInfo, String content,
			String phone) {
		String url = "";
		try {
			// The phone number is sent under the key "concat"; a null content or phone throws
			// NullPointerException past this catch.
			url = URL_API_IPHONE
					+ "method=report&userid=" + userInfo.sid
					+ "&usercode=" + userInfo.auth_token
					+ "&content="
					+ URLEncoder.encode(URLEncoder.encode(content, "utf-8"),
							"utf-8") + "&concat="
					+ URLEncoder.encode(URLEncoder.encode(phone, "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**获取最新版本**/
	public static String getCheckUpdateUrl() {
		// Version and channel appear here and again inside URL_QUERY under other keys, so both
		// copies come from the same ApplicationConfig values.
		return URL_API_SYS + "method=updVersion&version=" + ApplicationConfig.version+"&channel="+ ApplicationConfig.channel+"&terminal=android"
				+ URL_QUERY;
	}

	/**获取推送内容**/
	public static String getPushUrl(int uid) {
		// Uses its own svc.do page with fixed token, type, action and a window of 100 entries from
		// cursor 0.
		return "http://www.service.example/svc.do?from=" + uid
				+ "&token=xxx&source=android&type=08&action=02"
				+ "&cursor=0&offset=100" + URL_QUERY;
	}

	/** 更新推送记录 **/
	public static String getUpdatePushUrl(int userid, String usercode, int pushType) {
		return URL_API_IPHONE + "method=delpush&userid="+userid+"&usercode="+usercode+"&type="+pushType+URL_QUERY;
	}

	/** 更新推送记录 **/
	public static String getUpdatePushAllUrl(int userid, String usercode, String count) {
		// The token sent here is Config.macAddress, a different source from the mac value inside
		// URL_QUERY.
		return URL_API_IPHONE + "method=updateBadge&userid="+userid+"&token="+Config.macAddress+"&usercode="+usercode+"&count="+count+URL_QUERY;
	}

	// 音乐喜欢地址
	public static String getLikeAddUrl(ActivityInfo activityInfo, String subjectText,
			JSONObject json) {
		String url = "";
		try {
			// The subject text, the activity's stored JSON and the action JSON are each encoded
			// twice; the like, unlike, add and listen builders share this layout and differ only
			// in the method name.
			url = URL_API_V2
					+ "user.do?method=newburnV2&subjectText="
					+ URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"),
							"utf-8") + "&p="
					+ URLEncoder.encode(URLEncoder.encode(activityInfo.json, "utf-8"),
							"utf-8") + "&act="
					+ URLEncoder.encode(URLEncoder.encode(json.toString(), "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 音乐不喜欢地址
	public static String getBlackAddUrl(ActivityInfo activityInfo, String subjectText,
			JSONObject json) {
		String url = "";
		try {
			url = URL_API_V2
					+ "user.do?method=unlike&subjectText="
					+ URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"),
							"utf-8") + "&p="
					+ URLEncoder.encode(URLEncoder.encode(activityInfo.json, "utf-8"),
							"utf-8") + "&act="
					+ URLEncoder.encode(URLEncoder.encode(json.toString(), "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 取消不喜欢
	public static String getBlackCancelUrl(String musiccode, boolean status) {
		// String.valueOf turns the flag into the literal "true" or "false"; this URL carries no
		// URL_QUERY.
		return URL_API_V2 + "user.do?method=markAsErasedInMutelist&mid="
				+ musiccode + "&erased=" + String.valueOf(status);
	}

	/**加歌地址**/
	public static String getMusicAddUrl(String activityJson, String subjectText,
			JSONObject json) {
		String url = "";
		try {
			// Takes the activity JSON as a string instead of an ActivityInfo, but otherwise
			// encodes the same three fields as the like builder.
			url = URL_API_V2
					+ "user.do?method=addmusicV2&subjectText="
					+ URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"),
							"utf-8") + "&p="
					+ URLEncoder.encode(URLEncoder.encode(activityJson, "utf-8"),
							"utf-8") + "&act="
					+ URLEncoder.encode(URLEncoder.encode(json.toString(), "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**用户动态**/
	public static String getUserDynamicUrl(int currentFetchRound,
			int defaultFetchSize, int userId) {
		// Wall, mute list, scene and like lists all derive cursor as round times size, so round 0
		// always starts at the first item.
		return URL_API_V2 + "scene.do?method=getUserWall&uid=" + userId
				+ "&cursor=" + (currentFetchRound * defaultFetchSize)
				+ "&offset=" + defaultFetchSize + URL_QUERY;
	}

	/**用户黑名单列表**/
	public static String getUserBlackUrl(int currentFetchRound,
			int defaultFetchSize, int userId) {
		return URL_API_V2 + "scene.do?method=getUserMutePlaylist&uid=" + userId
				+ "&cursor=" + (currentFetchRound * defaultFetchSize)
				+ "&offset=" + defaultFetchSize + URL_QUERY;
	}

	/**用户歌单**/
	public static String getUserSceneUrl(int currentFetchRound,
			int defaultFetchSize, int userId) {
		return URL_API_V2 + "scene.do?method=fetchScenes&uid=" + userId
				+ "&cursor=" + (currentFetchRound * defaultFetchSize)
				+ "&offset=" + defaultFetchSize + URL_QUERY;
	}

	/**用户喜欢**/
	public static String getUserLikeUrl(int currentFetchRound,
			int defaultFetchSize, int userId) {
		return URL_API_V2 + "scene.do?method=fetchUserAct&cursor="
				+ (currentFetchRound * defaultFetchSize) + "&offset="
				+ defaultFetchSize + "&uid=" + userId + URL_QUERY;
	}

	/**获得mp3地址**/
	public static String getAddressUrl(String musicCode) {
		// The music code is appended raw, so it must already be URL-safe.
		return URL_API_IPHONE + "method=getMusicUrlByCode&musiccode="
				+ musicCode + URL_QUERY;
	}

	/** 热门搜索查询 **/
	public static String getSearchMusicRecommendUrl() {
		String url = "";
		try {
			url = URL_API_V2 + "search.do?method=getRecommends" + URL_QUERY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/** 搜索地址 **/
	public static String getSearchMusicUrl(String serachword, int currentPage, int perPageRows) {
		String url = "";
		try {
			// Catches any Exception, so a null search word yields an empty string instead of
			// throwing.
			url = URL_API_IPHONE + "method=searchSysMusic&currentPage=" + currentPage
					+ "&perPageRows=" + perPageRows + "&text="
					+ URLEncoder.encode(URLEncoder.encode(serachword, "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	/** 添加歌曲到本地 **/
	public static String addMusicToStoreUrl(ActivityInfo activityInfo) {
		String url = "";
		try {
			// mid3rd is sent as musiccode and from is appended raw; only the music and singer
			// names are encoded, twice.
			url = URL_API_IPHONE + "method=addMusicToStore&musiccode=" + activityInfo.mid3rd+ "&musicname=" + URLEncoder.encode(URLEncoder.encode(activityInfo.musicname, "utf-8"),"utf-8")
					+ "&singername="
					+ URLEncoder.encode(URLEncoder.encode(activityInfo.singername, "utf-8"),"utf-8")+"&from="+activityInfo.from+ URL_QUERY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**广场选中地址**/
	public static String getPublicDynamicLoginUrl(int currentFetchRound, int defaultFetchSize, int toplicId, int userId) {
		// Used when a topic is selected; it adds the user id, while the anonymous version below
		// sends a fixed stype instead.
		return URL_API_V2 + "scene.do?method=getPredefinePlaylist&uid=" + userId + "&sid=" + toplicId+ "&cursor="
				+ (currentFetchRound * defaultFetchSize) + "&offset=" + defaultFetchSize
				+  URL_QUERY;
	}

	/**广场非选中**/
	public static String getPublicDynamicUrl(int currentFetchRound, int defaultFetchSize, int toplicId) {
		// stype is fixed at 98 for this anonymous list.
		return URL_API_V2 + "scene.do?method=getAnonymityPlaylist&sid=" + toplicId 
				+ "&stype=" + 98 + "&cursor="
				+ (currentFetchRound * defaultFetchSize) + "&offset=" + defaultFetchSize
				+  URL_QUERY;
	}
	
	/** 私密地址 **/
	public static String getPrivateDynamicUrl(int currentFetchRound,
		int defaultFetchSize, int playlistId, int type, int userId) {
		// stype comes from the caller here, unlike the two public-list builders with fixed values.
		return URL_API_V2 + "scene.do?method=getUserDefinedPlaylist&uid=" + userId
				+ "&sid=" + playlistId + "&stype=" + type + "&cursor="
				+ (currentFetchRound * defaultFetchSize) + "&offset="
				+ defaultFetchSize + URL_QUERY;
	}

	/**删除喜欢（取消喜欢）**/
	public static String getLikeDeleteUrl(String uid) {
		// erased is always true; this call only marks entries as erased and never restores them.
		return URL_API_V2 + "scene.do?method=markAsErased&erased=true&uid=" + uid + URL_QUERY;
	}

	/** 用户广场分类接口 **/
	public static String getPlazaActivityUrl(int currentFetchRound,
			int defaultFetchSize, int plazaId) {
		// stype is fixed at 99, unlike the 98 used by the anonymous list.
		return URL_API_V2 + "scene.do?method=getPublicPlaylist&sid=" + plazaId
				+ "&stype=" + 99 + "&cursor=" +   (currentFetchRound * defaultFetchSize)  + "&offset="
				+ defaultFetchSize + URL_QUERY;
	}
	
	/** 喜欢成功接口 **/
	public static String getRecordUrl(int type, String code) {
		// Type and code are passed through unencoded as t and c.
		return URL_API_V2 + "ping.do?method=m&t=" + type + "&c=" + code
				+ URL_QUERY;
	}

	/** 喜欢分享接口 **/
	public static String getRecordShareUrl(ActivityInfo act, int type) {
		// The scene type follows the scene id: 31 or higher gives 96, and 30 or lower, including
		// zero and negatives, keeps 98.
		int sceneType = 98;
		if (act.sceneid > 30) {
			sceneType = 96;
		}
		// Latitude and longitude are read from Config when the call runs, so the URL carries the
		// location held at that moment.
		return URL_API_V2 + "ping.do?method=share2sns&mid=" + act.musiccode
				+ "&snstype=" + type + "&sid=" + act.sceneid + "&stype="
				+ sceneType + "&la=" + Config.latitude + "&lo="
				+ Config.longitude + URL_QUERY;
	}

	/**收听记录接口**/
	public static String getRecordListenUrl(ActivityInfo activityInfo, String subjectText,
			JSONObject json) {
		String url = "";
		try {
			url = URL_API_V2
					+ "user.do?method=listenedV2&subjectText="
					+ URLEncoder.encode(URLEncoder.encode(subjectText, "utf-8"),
							"utf-8") + "&p="
					+ URLEncoder.encode(URLEncoder.encode(activityInfo.json, "utf-8"),
							"utf-8") + "&act="
					+ URLEncoder.encode(URLEncoder.encode(json.toString(), "utf-8"),
							"utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**试听**/
	public static String getRecordPlayUrl(String musicCode, String sceneId,
			int sceneType) {
		// sceneId arrives as a string and is appended raw, with the same location fields as the
		// share record.
		return URL_API_V2 + "ping.do?method=tryplay&mid=" + musicCode
				+ "&sid=" + sceneId + "&stype=" + sceneType + "&la="
				+ Config.latitude + "&lo=" + Config.longitude + URL_QUERY;
	}

	/** 搜索统计接口 **/
	public static String getRecordSearchUrl(String sid, int type,
			int size, String keyword) {
		String url = "";
		try {
			// Only the keyword is double-encoded; size reports how many results the search
			// returned.
			url = URL_API_V2
					+ "ping.do?method=logSearchKey&k="
					+ URLEncoder.encode(URLEncoder
							.encode(keyword, "utf-8"), "utf-8") + "&sid="
					+ sid + "&stype=" + type + "&scount=" + size
					+ URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**歌单添加**/
	public static String getSceneAddUrl(String playlistname) {
		String url = "";
		try {
			// The playlist name is double-encoded; the server assigns the id.
			url = URL_API_V2
					+ "scene.do?method=createScene&sname="
					+ URLEncoder.encode(URLEncoder
							.encode(playlistname, "utf-8"), "utf-8")
					+ URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**歌单编辑**/
	public static String getSceneEditUrl(int playlistid, String playlistname) {
		String url = "";
		try {
			// Renames by id; the new title is double-encoded as for creation.
			url = URL_API_V2
					+ "scene.do?method=updateSceneTitle&lid="
					+ playlistid
					+ "&title="
					+ URLEncoder.encode(URLEncoder
							.encode(playlistname, "utf-8"), "utf-8")
					+ URL_QUERY;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**歌单删除**/
	public static String getSceneDeleteUrl(int userid, String usercode,
			int playlistid) {
		// Deletion uses the android.do endpoint with user credentials, while creation and renaming
		// use v2.
		return URL_API_IPHONE + "method=dellist&listid="+playlistid+"&usercode="+usercode+"&userid="+userid+URL_QUERY;
	}

	/**喜欢用户(喜欢的用户的所有动态)**/
	public static String getLikeUserUrl(int currentFetchRound,
			int defaultFetchSize, String mid) {
		// Pages by item offset like the other v2 lists, keyed by the music id.
		return URL_API_V2 + "scene.do?method=getRelatedActivities&mid="
				+ mid + "&cursor="
				+ (currentFetchRound * defaultFetchSize) + "&offset="
				+ defaultFetchSize + URL_QUERY;
	}

	/** 给服务器记录操作行为数据 **/
	@SuppressLint("SimpleDateFormat")
	public static String getRecordOperatorUrl(String type, String opt, String prod,
			String id, String price, String phone, String artist,
			String song, String token) {
		// Starts at null, not "", so an encoding failure returns null, and callers must check for
		// it.
		String url=null;
		try {
			// The Z pattern adds the device's numeric time zone offset, for example "+0800", so
			// the server can tell local time from UTC.
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
			// clientTime is encoded once here and once more with the whole JSON below
			String clientTime=URLEncoder.encode(dateFormater.format(new Date()), "utf-8");
			// Only artist and song pass through JSONObject.quote, which escapes quotes and
			// backslashes; String.valueOf turns a null into the quoted text "null". The other
			// fields are placed between literal quotes unescaped.
			String muJson = "{\"optType\":\"" + type + "\",\"opt\":\"" + opt +  "\",\"optProdType\":\"" + prod + "\",\""
				+ "optProdID\":\"" + id + "\",\"optProdPrice\":\"" + price + "\",\"phone\":\"" + phone
				+ "\",\"artist\":" + JSONObject.quote(String.valueOf(artist)) + ",\"song\":" + JSONObject.quote(String.valueOf(song)) + ",\"token\":\"" + token
				+ "\",\"clientTime\":\""+clientTime+"\"}";
			// The whole JSON is URL-encoded once and sent as c with fixed t=17.
			url = URL_API_V2 + "ping.do?method=record&t=17" + "&c=" + URLEncoder.encode(muJson, "utf-8") + URL_QUERY;
		} catch (UnsupportedEncodingException e) {
		}
		// The empty catch leaves url null, so nothing is logged on failure.
		return url;
	}

}

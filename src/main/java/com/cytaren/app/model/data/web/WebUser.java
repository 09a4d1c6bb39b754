/*
 * Static calls that reach the server for account work: registration, logins, another user's
 * profile, image uploads, signature update and social-account binding. Most follow the same path:
 * a RequestUrl builder, a Connection read, then a JsonParse result. The image uploads write the
 * bytes to a temporary file, upload it, delete it, and report the generated name, or null on
 * failure. getSinaBind writes into the shared Constants.userInfo instead of creating a new bean.
 * The other results come back as parsed beans, code strings or booleans.
 */
package com.cytaren.app.model.data.web;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;
import com.cytaren.app.model.util.FileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 网络请求用户数据的控制类
 */
public class WebUser {
	/**
	 * 注册
	 * 
	 * @param name
	 * @param email
	 * @param password
	 * @param sex
	 * @param city
	 * @param phone
	 * @param head
	 * @return
	 */
	public static UserInfo getReg(String name, String email,
			String password, int sex, String city, String phone,
			String head) {
		String url = RequestUrl.getRegUrl(name, email, password, sex,
				city, phone, head);
		String json = Connection.readFromByHeader(url);
		return JsonParse.parseUserByReg(json);
	}

	/**
	 * 用户登录
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static UserInfo getLoginByReg(String username, String password) {
		String url = RequestUrl.getLoginByRegUrl(username, password);
		String json = Connection.readFromByNormal(url);
		return JsonParse.parseUserByReg(json);
	}

	/**
	 * 新浪登录
	 * 
	 * @param uid
	 * @param token
	 * @param expiresin
	 * @return
	 */
	public static UserInfo getLoginBySina(String uid, String token,
			String expiresin) {
		String url = RequestUrl.getLoginBySinaUrl(uid, token, expiresin);
		HashMap<String, String> resultMap = Connection
				.readFromByResponseHeader(url);
		// readFromByResponseHeader returns a map. The response body is under "entity" and a
		// separate token under "token", and both go into parseUserBySina.
		String entity = resultMap.get("entity");
		String authtoken = resultMap.get("token");
		return JsonParse.parseUserBySina(entity, authtoken);
	}

	/**
	 * 获取其他用户数据
	 * 
	 * @param currentPage
	 * @param pageRows
	 * @param userid
	 * @param myid
	 * @return
	 */
	public static UserInfo getUserOther(int currentPage, int pageRows,
			int userid, int myid) {
		String url = RequestUrl.getUserOtherUrl(currentPage, pageRows, userid,
				myid);
		String json = Connection.readFromByNormal(url);
		return JsonParse.parseUserByOther(json);
	}

	/**
	 * 上传头像
	 * 
	 * @param bean
	 * @param bytes
	 * @return
	 */
	public static String getUploadIcon(UserInfo bean, byte[] bytes) {
		File file;
		String name;
		// The file name is the current milliseconds followed by the fixed text "abcdefg", for
		// example 123 gives "123abcdefg".
		file = FileUtil.byteToFile(bytes,
				System.currentTimeMillis() + "" + "abcdefg");
		// The name with ".jpg" appended is used both in the upload URL and as the value returned
		// on success.
		name = file.getName() + ".jpg";
		String json = Connection.uploadImg(CytarenApplication.getContext(),
				bean.auth_token, RequestUrl.getUploadIconUrl(name), file);
		// The temporary file is removed right after the upload attempt, before the response is
		// checked. It is deleted whether the upload succeeded or failed.
		if (file.exists()) {
			file.delete();
		}
		// Success takes two steps. The upload response must parse to "0000", and then a second
		// request that sets the head with the same name must also give "0000". If either step
		// fails, the method returns null.
		if (JsonParse.parseCode(json).equals("0000")) {
			String url = RequestUrl.getUploadHeadUrl(bean.sid,
					bean.auth_token, name);
			String result = Connection.readFromByNormal(url);
			if (!JsonParse.parseCode(result).equals("0000")) {
				name = null;
			}
		} else {
			name = null;
		}
		return name;
	}

	/**
	 * 上传封面
	 * 
	 * @param bean
	 * @param bytes
	 * @return
	 */
	public static String getUploadCover(UserInfo bean, byte[] bytes) {
		File file;
		String name;
		// Because of the parentheses, sid and the milliseconds are added as numbers before the
		// text is joined. For example, sid 5 and 1000 ms give "1005abcdefg", not "51000abcdefg".
		file = FileUtil.byteToFile(bytes, (bean.sid + System
				.currentTimeMillis())
				+ "" + "abcdefg");
		name = file.getName() + ".jpg";
		String json = Connection.uploadImg(CytarenApplication.getContext(),
				bean.auth_token, RequestUrl.getUploadCoverUrl(name), file);
		if (file.exists()) {
			file.delete();
		}
		// The cover upload is judged by parseStatus equal to 200 rather than by code "0000", and
		// no second request follows it.
		if (JsonParse.parseStatus(json) != 200) {
			name = null;
		}
		return name;
	}

	/**
	 * 上传个人签名
	 * 
	 * @param bean
	 * @param about
	 * @return
	 */
	public static String getUpdatePerson(UserInfo bean, String about) {
		String url = RequestUrl.getUploadPersonUrl(bean, about);
		String json = Connection.readFromByNormal(url);
		// The parsed code string is returned as-is, so callers must compare it themselves.
		return JsonParse.parseCode(json);
	}

	/**
	 * 是否绑定
	 * 
	 * @param sid
	 * @param token
	 * @return
	 */
	public static String getSinaIsBind(int type, int sid, String token) {
		String url = RequestUrl.getSinaIsBindUrl(type, sid, token);
		String json = Connection.readFromByNormal(url);
		// The result is whatever string parseSnsbindByIsbind extracts, with no check here.
		return JsonParse.parseSnsbindByIsbind(json);

	}

	/**
	 * 绑定
	 * 
	 * @param uid
	 * @param token
	 * @param expiresin
	 * @return
	 */
	public static UserInfo getSinaBind(String uid, String token,
			String expiresin) {
		UserInfo bean = null;
		String url = RequestUrl.getSinaBindUrl(uid, token, expiresin);
		String json = Connection.readFromByHeader(url);
		// Only when the status is 200 are snsbind and usercover overwritten on the shared
		// Constants.userInfo, and that same object is returned. Otherwise the method returns null
		// and the shared user is left unchanged.
		if (JsonParse.parseStatus(json) == 200) {
			Constants.userInfo.snsbind = JsonParse.parseSnsbindByBind(json);
			Constants.userInfo.usercover = JsonParse.parseCoverByBind(json);
			bean = Constants.userInfo;
		}
		return bean;
	}

	/**
	 * 解除绑定
	 * 
	 * @param sid
	 * @param token
	 * @return
	 */
	public static boolean getSinaUnbind(int sid, String token, int snstype) {
		String url = RequestUrl.getSinaUnbindUrl(sid, token, snstype);
		String json = Connection.readFromByNormal(url);
		// The result is true only when the response code equals "0000". getSinaSync uses the same
		// rule.
		return JsonParse.parseCode(json).equals("0000");
	}

	/**
	 * 设置同步
	 * 
	 * @param sid
	 * @param token
	 * @param snssave
	 * @return
	 */
	public static boolean getSinaSync(int sid, String token, String snssave) {
		String url = RequestUrl.getSinaSyncUrl(sid, token, snssave);
		String json = Connection.readFromByNormal(url);
		return JsonParse.parseCode(json).equals("0000");
	}
}

/*
 * Every public method funnels into read. read escapes the URL, opens a connection through WebPlan,
 * applies optional headers, optionally POSTs a file, and returns the body only on HTTP 200. The
 * variants differ only in the headers they pass: the logged-in user's id and token, no headers, or
 * the user headers with a given token in place of the stored one. readFromByResponseHeader also
 * hands read a map in which to record the response's token header.
 */
package com.cytaren.app.model.data.web.main;

import android.content.Context;

import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.app.model.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络连接类：GET读取接口，返回UTF-8文本。失败（地址错误、无网络、非200返回）时返回null，不抛异常，
 * 因为有的调用在UI线程上。
 */
public class Connection {
	/** 请求头：已登录用户的id */
	private static final String HEADER_USERID = "userid";
	/** 请求头：已登录用户的验证码；登录返回时服务器也用它带回验证码 */
	private static final String HEADER_TOKEN = "token";
	/**
	 * Used for both the connect and read timeouts, so a stalled step fails after 10 seconds.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 读取，已登录时带上用户id和验证码请求头（v2接口地址中多不带用户）
	 */
	public static String readFromByHeader(String url) {
		// When no user is logged in, userHeaders returns an empty map and the request goes out
		// without user headers.
		return read(url, userHeaders(), null, null);
	}

	/**
	 * 读取，不带用户请求头
	 */
	public static String readFromByNormal(String url) {
		return read(url, null, null, null);
	}

	/**
	 * 读取，返回"entity"为内容、"token"为返回头中的验证码；失败时两者为null
	 */
	public static HashMap<String, String> readFromByResponseHeader(String url) {
		HashMap<String, String> resultMap = new HashMap<String, String>();
		// read writes "token" into the map only after a 200 response; on failure the key is never
		// added, so get("token") returns null.
		resultMap.put("entity", read(url, null, resultMap, null));
		return resultMap;
	}

	/**
	 * 上传图片：POST文件内容（image/jpeg），文件名在地址中，验证码放在请求头
	 */
	public static String uploadImg(Context context, String token, String url, File file) {
		HashMap<String, String> headers = userHeaders();
		// Put after userHeaders, so the given token replaces the stored user's token while the
		// userid header stays.
		headers.put(HEADER_TOKEN, token);
		return read(url, headers, null, file);
	}

	private static HashMap<String, String> userHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (Constants.userInfo != null) {
			headers.put(HEADER_USERID, String.valueOf(Constants.userInfo.sid));
			headers.put(HEADER_TOKEN, Constants.userInfo.auth_token);
		}
		return headers;
	}

	private static String read(String url, Map<String, String> headers,
			Map<String, String> resultMap, File file) {
		HttpURLConnection conn = null;
		try {
			// The URL is escaped first, because new URL does not encode characters such as spaces
			// or Chinese.
			conn = WebPlan.setConnectionProxy(new URL(escape(url)));
			if (conn == null) {
				return null;
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (file != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "image/jpeg");
				// Fixed-length streaming needs the exact byte count, which is why the file length
				// is set before writing.
				conn.setFixedLengthStreamingMode(file.length());
				OutputStream out = conn.getOutputStream();
				// copy closes the file stream; the output stream is closed separately so the body
				// is complete before the response is read.
				copy(new FileInputStream(file), out);
				out.close();
			}
			// Any non-200 status returns null before the body or token is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (resultMap != null) {
				resultMap.put("token", conn.getHeaderField(HEADER_TOKEN));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(conn.getInputStream(), bytes);
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			// Every exception, including a malformed URL or an I/O error, becomes null.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 转义地址中不能直接发送的字符（如记录接口中的原始JSON、中文），已有的%转义保持不变
	 */
	private static String escape(String url) throws Exception {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Only ASCII letters, digits and the listed URL characters pass unchanged; '%' is in
			// the list, so existing escapes such as "%20" are not encoded twice.
			if (c < 128 && (Character.isLetterOrDigit(c) || "-._~:/?@!$&'()*+,;=%".indexOf(c) >= 0)) {
				builder.append(c);
			} else {
				// A surrogate pair is encoded together so it yields one four-byte UTF-8 sequence.
				// Single characters are encoded alone; for example, "中" becomes "%E4%B8%AD" and a
				// space becomes "%20".
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					builder.append(String.format("%%%02X", b & 0xff));
				}
				// Moves past the low surrogate already consumed, since the loop then adds one
				// more.
				i = end - 1;
			}
		}
		return builder.toString();
	}
}

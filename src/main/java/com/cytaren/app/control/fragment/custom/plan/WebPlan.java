/*
 * Wraps the plan's open-platform API and the locally stored plan state. sendLoginCode,
 * codeAuthToken, product and the mobile lookups all build a parameter map and go through
 * unicomPlan, which signs the request with the app id and secret and returns the raw response
 * text, or null. The preference getters and setters keep the transact flag, token, trial end time
 * and phone in ShareProperty. isTransact and isTrial decide whether setConnectionProxy and
 * setClientProxy route traffic through the authenticated proxy.
 */
package com.cytaren.app.control.fragment.custom.plan;

import android.app.Activity;

import com.ailk.openplatform.entitys.OpenConsumer;
import com.ailk.openplatform.entitys.OpenPlatformProvider;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebPlan {

	private static final String appId = "YOUR_APP_ID";
	private static final String appSecret = "YOUR_APP_SECRET";

	private static final String callbackHost = "http://www.callback.example";
	private static final String callbackScheme = "openplatform";

	/**
	 * Asks the server to send a login code to callNumber. The raw JSON is returned for the caller
	 * to parse.
	 */
	public static String sendLoginCode(Activity activity, String callNumber) {
		String unicomUrl = "/v1/verifyCode/sendLoginCode";
		Map<String, String> params = new HashMap<String, String>();
		params.put("callNumber", callNumber);
		return WebPlan.unicomPlan(activity, unicomUrl, params);
	}

	/**
	 * Exchanges the number and the code the user entered for a token. FragmentPlanValidation reads
	 * "token" from the response.
	 */
	public static String codeAuthToken(Activity activity, String callNumber, String verifyCode) {
		String unicomUrl = "/v1/token/codeAuthToken";
		Map<String, String> params = new HashMap<String, String>();
		params.put("callNumber", callNumber);
		params.put("verifyCode", verifyCode);
		return WebPlan.unicomPlan(activity, unicomUrl, params);
	}

	/**
	 * isOrdered picks the direction: true calls unSubProduct and records "td", false calls
	 * subProduct and records "dg". The same product id is used for both.
	 */
	public static String product(Activity activity, boolean isOrdered, String access_token, String phone) {
		String unicomUrl = "/v1/product/" + (isOrdered ? "unSubProduct" : "subProduct");
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("productId", "0000000920");
		String result = WebPlan.unicomPlan(activity, unicomUrl, params);
		// The operation is recorded with the separate service only after success code "000000".
		// The API result is returned either way.
		if (JsonParse.parseCode(result).equals("000000")) {
			String url = RequestUrl.getRecordOperatorUrl("cu", isOrdered ? "td" : "dg", "mianliulang", "0000000920", "800", phone, isOrdered ? "td" : "dg", null, access_token);
			Connection.readFromByHeader(url);
		}
		return result;
	}

	// ==========================================================================================
	// 访问方法
	// ==========================================================================================

	private static final String API_URL = "http://cytaren.api.10155.com";

	/**
	 * Creates a new consumer and provider on every call, with nothing cached. Any exception from
	 * doGet leaves s null, so callers must handle a null response.
	 */
	private static String unicomPlan(Activity activity, String unicomUrl, Map<String, String> params) {
		String appId = WebPlan.appId;
		String appSecret = WebPlan.appSecret;
		String callbackHost = WebPlan.callbackHost;
		String callbackScheme = WebPlan.callbackScheme;
		String url = WebPlan.API_URL + unicomUrl;
		OpenConsumer consumer = new OpenConsumer(appId, appSecret, callbackHost, callbackScheme);
		OpenPlatformProvider provider = new OpenPlatformProvider(url, consumer, activity);
		String s = null;
		try {
			s = provider.doGet(params, false);
		} catch (Exception e) {
		}
		return s;
	}

	// ==========================================================================================
	// 工具方法
	// ==========================================================================================

	private static final String PROXY_SERVER = "cytaren.gzproxy.10155.com";
	private static final int PROXY_PORT = 8080;

	public static HttpURLConnection setConnectionProxy(URL url) {
		HttpURLConnection conn = null;
		try {
			// The proxy is used only while the plan is transacted or a trial is still running.
			// Otherwise the connection opens directly.
			if (WebPlan.isTransact() || WebPlan.isTrial()) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(PROXY_SERVER, PROXY_PORT));
				conn = (HttpURLConnection) url.openConnection(proxy);
				// setDefault replaces the process-wide Authenticator, so this one answers
				// challenges for every connection opened afterwards, not only this one.
				Authenticator.setDefault(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						// Only the carrier proxy's own challenge gets the app id and secret
						if (getRequestorType() != RequestorType.PROXY
								|| !PROXY_SERVER.equalsIgnoreCase(getRequestingHost())
								|| getRequestingPort() != PROXY_PORT) {
							return null;
						}
						return new PasswordAuthentication(WebPlan.appId, WebPlan.appSecret.toCharArray());
					}
				});
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * This is the Apache HttpClient counterpart of setConnectionProxy, with the same condition.
	 * The AuthScope limits the app id and secret to the proxy's host and port.
	 */
	public static void setClientProxy(DefaultHttpClient httpClient) {
		if (WebPlan.isTransact() || WebPlan.isTrial()) {
			HttpHost proxy = new HttpHost(PROXY_SERVER, PROXY_PORT);
			CredentialsProvider credsProvider = new BasicCredentialsProvider();
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(appId, appSecret);
			credsProvider.setCredentials(new AuthScope(PROXY_SERVER, PROXY_PORT), creds);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			httpClient.setCredentialsProvider(credsProvider);
		}
	}

	// ==========================================================================================
	// 偏好信息
	// ==========================================================================================

	public static boolean isTransact() {
		// The flag is stored by presence alone: setTransact(true) writes an empty string and false
		// writes null, so only null counts as not transacted.
		return ShareProperty.getInstance().getProperty("plantransact") != null;
	}

	public static void setTransact(boolean isValid) {
		ShareProperty.getInstance().setProperty("plantransact", isValid ? "" : null);
	}

	public static boolean isTrial() {
		boolean isTrial = false;
		String time = WebPlan.getTime();
		if (time != null) {
			// plantime is read as epoch milliseconds. For example, a stored value one hour ahead
			// of the current time makes isTrial true, while a past value or no value makes it
			// false.
			long plantime = Long.parseLong(time);
			if (plantime > System.currentTimeMillis()) {
				isTrial = true;
			}
		}
		return isTrial;
	}

	public static String getToken() {
		return ShareProperty.getInstance().getProperty("plantoken");
	}

	public static void setToken(String token) {
		ShareProperty.getInstance().setProperty("plantoken", token);
	}

	public static String getTime() {
		return ShareProperty.getInstance().getProperty("plantime");
	}

	public static void setTime(String time) {
		ShareProperty.getInstance().setProperty("plantime", time);
	}

	public static String getPhone() {
		return ShareProperty.getInstance().getProperty("planphone");
	}

	public static void setPhone(String phone) {
		ShareProperty.getInstance().setProperty("planphone", phone);
	}

	// ==========================================================================================
	// 获取手机号
	// ==========================================================================================

	private static String getUnikey(Activity activity) {
		String returnCode = null;
		String unicomUrl = "/v1/uerNetInfo/genUnikey";
		// Passes null parameters because this endpoint takes none.
		returnCode = WebPlan.unicomPlan(activity, unicomUrl, null);
		return returnCode;
	}

	public static String getUserMobile(Activity activity) {
		String returnCode = null;
		String unikey = null;
		// This takes two requests: first a unikey is fetched, then it is used to look up the
		// mobile number. If the first reply is null or has no "unikey", unikey stays null and the
		// second request is still sent with it.
		String unikeyJson = getUnikey(activity);
		try {
			JSONObject rootObj = new JSONObject(unikeyJson);
			if (rootObj != null) {
				unikey = rootObj.getString("unikey");
			}
		} catch (Exception e) {
		}
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("unikey", unikey);
		String unicomUrl = "/v1/uerNetInfo/qryUserMobile";
		returnCode = WebPlan.unicomPlan(activity, unicomUrl, hashMap);
		return returnCode;
	}

}

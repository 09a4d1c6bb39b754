// Stand-in for the carrier open platform SDK's request provider (com.ailk.openplatform.entitys.OpenPlatformProvider),
// the billing behind the data plan. It makes no network call and refuses every request (login code, token,
// order, cancel, number lookup), so no plan is ever paid. Only a test may call setPaidNumber to have it
// answer as a paying subscriber.
package com.ailk.openplatform.entitys;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class OpenPlatformProvider {
	private static final String CODE_REFUSED = "999999";
	private static final String CODE_SUCCESS = "000000";

	// null: refuse everything
	private static String paidNumber;

	private String url;

	public OpenPlatformProvider(String url, OpenConsumer consumer, Context context) {
		this.url = url;
	}

	/**
	 * For tests only: answer every request as the subscriber of this number; null refuses again.
	 */
	public static void setPaidNumber(String number) {
		paidNumber = number;
	}

	// The reply is JSON with returnCode and description, and on success what each request returns; the
	// callers pass false for flag.
	public String doGet(Map<String, String> params, boolean flag) throws JSONException {
		JSONObject reply = new JSONObject();
		if (paidNumber == null) {
			reply.put("returnCode", CODE_REFUSED);
			reply.put("description", "计费平台拒绝了请求");
			return reply.toString();
		}
		reply.put("returnCode", CODE_SUCCESS);
		reply.put("description", "成功");
		if (url.endsWith("/token/codeAuthToken")) {
			JSONObject token = new JSONObject();
			token.put("callNumber", params.get("callNumber"));
			token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			token.put("expires_in", "2592000");
			reply.put("token", token);
		} else if (url.endsWith("/uerNetInfo/genUnikey")) {
			reply.put("unikey", UUID.randomUUID().toString().replace("-", ""));
		} else if (url.endsWith("/uerNetInfo/qryUserMobile")) {
			reply.put("mobile", paidNumber);
		}
		return reply.toString();
	}
}

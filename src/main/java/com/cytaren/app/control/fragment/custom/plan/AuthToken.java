/*
 * Mutable holder for a token, its expiry and a phone number.
 */
package com.cytaren.app.control.fragment.custom.plan;

public class AuthToken {

	/** 票据 */
	public String access_token = null;

	/** 有效期 */
	public String expires_in = null;

	/** 联通号码 */
	public String callNumber = null;

}

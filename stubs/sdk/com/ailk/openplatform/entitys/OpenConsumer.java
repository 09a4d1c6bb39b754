// Stand-in for the carrier open platform SDK's app credentials (com.ailk.openplatform.entitys.OpenConsumer);
// the billing stand-in checks none of them.
package com.ailk.openplatform.entitys;

public class OpenConsumer {
	public OpenConsumer(String appId, String appSecret, String callbackHost, String callbackScheme) {
	}
}

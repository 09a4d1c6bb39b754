// Stand-in for the Baidu Cloud Push SDK's PushManager (com.baidu.android.pushservice.PushManager): no push
// service is started.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	// loginType 0 is the api_key login
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}

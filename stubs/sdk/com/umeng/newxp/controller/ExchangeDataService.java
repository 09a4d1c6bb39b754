// Stand-in for the Umeng exchange (ad wall) SDK's data service (com.umeng.newxp.controller.ExchangeDataService):
// it fetches no ads.
package com.umeng.newxp.controller;

import android.content.Context;

public class ExchangeDataService {
	public ExchangeDataService() {
	}

	// slotId names the ad slot
	public ExchangeDataService(String slotId) {
	}

	public void preloadData(Context context, XpListenersCenter.NTipsChangedListener listener, int size) {
	}
}

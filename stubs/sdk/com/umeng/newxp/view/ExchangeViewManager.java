// Stand-in for the Umeng exchange (ad wall) SDK's view manager (com.umeng.newxp.view.ExchangeViewManager):
// it shows nothing.
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	public ExchangeViewManager(Context context, ExchangeDataService service) {
	}

	public void addView(ViewGroup parent, ListView list) {
	}
}

// Stand-in for the Umeng exchange (ad wall) SDK's listeners (com.umeng.newxp.controller.XpListenersCenter).
package com.umeng.newxp.controller;

public class XpListenersCenter {
	public interface NTipsChangedListener {
		void onChanged(int flag);
	}
}

package com.cytaren.app.view.load;

import android.view.MotionEvent;

/**
 * A true return from a motion callback consumes the event, and the list then skips its own
 * scrolling.
 */
public interface OnScrollOverListener {
	/**
	 * listView是否在首部且当前'手指滑动状态'是向下：<br>
	 * 可用于下拉刷新
	 * 
	 * @return true when do something
	 */
	public boolean onListViewTopAndPullDown();

	/**
	 * listview是否在底部且当前'手指滑动状态'是向上:<br>
	 * 可用于自动加载更多
	 * 
	 * @return true when do something
	 */
	public boolean onListViewBottomAndPullUp();

	public boolean onMotionDown(MotionEvent ev);

	public boolean onMotionMove(MotionEvent ev);

	public boolean onMotionUp(MotionEvent ev);
}

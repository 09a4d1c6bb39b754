package com.cytaren.app.view.wheel;

/**
 * 滑动轮当前项改变监听
 */
public interface OnWheelChangedListener {

	/**
	 * 当前项改变时回调，滑动中每越过一项回调一次
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

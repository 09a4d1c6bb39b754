package com.cytaren.app.view.wheel;

/**
 * 滑动轮数据适配器
 */
public interface WheelAdapter {

	/** 项数 */
	public int getItemsCount();

	/** 第index项的文字 */
	public String getItem(int index);
}

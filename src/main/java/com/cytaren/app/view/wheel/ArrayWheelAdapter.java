/*
 * Serves a fixed String array to a wheel: the count is the array length, and each item is read by
 * index.
 */
package com.cytaren.app.view.wheel;

/**
 * 数组滑动轮适配器
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private String[] items;

	public ArrayWheelAdapter(String[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}
}

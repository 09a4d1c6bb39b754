/*
 * Callbacks for refreshing the list and loading more items.
 */
package com.cytaren.app.view.load;

public interface OnPullDownListener {
	/**
	 * 下拉刷新
	 */
	public abstract void onRefresh();

	/**
	 * 更多
	 */
	public abstract void onMore();
}

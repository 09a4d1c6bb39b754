/*
 * Wraps a RefreshListView in a vertical layout and turns its gesture callbacks into
 * OnPullDownListener calls. A release after a full pull becomes onRefresh. A pull-up at the bottom
 * or a tap on the footer becomes onMore, and isFetchMore blocks repeats until the load finishes.
 * Callers report completion with notifyDidRefresh and notifyDidMore, which post messages to
 * mUIHandler so the header and footer are reset there.
 */
package com.cytaren.app.view.load;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.R;

public class LoadLinearLayout extends LinearLayout implements
		OnScrollOverListener {
	/**
	 * Compared with raw screen y: a finger 40 px from the press point (under 50) makes
	 * onMotionMove return true, so RefreshListView consumes that move instead of scrolling.
	 */
	private static final int DEVIATION_PULL = 50; // 滑动偏移多少时不算下拉事件

	private final static int DONE_REFRESH = 0;
	private final static int DONE_MORE = 1;
	private OnPullDownListener onPullDownListener;
	private RefreshListView refreshListView;
	private float startY; // 第一次按下时的y坐标

	// footer view
	private ProgressBar footerProgressBar;
	private RelativeLayout footerView;
	private TextView footerTextView;
	/**
	 * True from the start of a load-more until DONE_MORE is handled; it blocks a second onMore
	 * from either the footer tap or a bottom pull-up.
	 */
	private boolean isFetchMore;
	/**
	 * Gates only the bottom pull-up trigger; the footer tap checks isFetchMore alone.
	 */
	private boolean isAutoFetchMore;

	public LoadLinearLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DONE_REFRESH:
				refreshListView.onRefreshComplete();
				break;
			case DONE_MORE:
				// Re-enabling hides the footer and sets loading text; the lines below show it
				// again as the idle prompt with the spinner hidden.
				enableAutoFetchMore(true, 1);
				isFetchMore = false;
				footerTextView.setText("更多");
				footerView.setVisibility(View.VISIBLE);
				footerTextView.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};

	private void init(Context context) {
		// 设置LinearLayout的方向为纵向
		this.setOrientation(LinearLayout.VERTICAL);

		footerView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.pulldown_footer, null);
		footerTextView = (TextView) footerView
				.findViewById(R.id.pulldown_footer_text);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.pulldown_footer_loading);

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 未在加载时才生效
				if (!isFetchMore) {
					isFetchMore = true;
					footerTextView.setText("加载中...");
					footerView.setVisibility(View.VISIBLE);
					footerTextView.setVisibility(View.VISIBLE);
					footerProgressBar.setVisibility(View.VISIBLE);
					onPullDownListener.onMore();
				}
			}
		});

		// 实例化下拉listView并添加到当前布局,设置其监听为当前对象
		refreshListView = new RefreshListView(context);
		refreshListView.setOnScrollOverListener(this);
		this.addView(refreshListView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// No-op default so gestures that arrive before setOnPullDownListener have a listener to
		// call.
		onPullDownListener = new OnPullDownListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onMore() {

			}
		};

		refreshListView.addFooterView(footerView);
	}

	/* 滚动到底部是否自动获取更多 */
	private void enableAutoFetchMore(boolean enable, int bottomPosition) {
		// 隐藏底部控件
		footerView.setVisibility(View.GONE);
		if (enable) {
			// Setting the list's bottom offset throws if the list has no adapter yet.
			// setShowFooter and the DONE_MORE message need an adapter; hiding does not.
			refreshListView.setBottomPosition(bottomPosition);
			footerTextView.setText("加载中...");
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);
		} else {
			footerTextView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.GONE);
		}
		isAutoFetchMore = enable;
	}

	/**
	 * 是否把ListView的item填满屏幕
	 * 
	 * @return true when is filled screen
	 */
	private boolean isFillScreenItem() {
		// True when some items lie off screen. Example: first visible 0, last visible 9 minus one
		// footer gives 8, so 9 visible; count 21 minus one footer gives 20; 9 < 20, so the result
		// is true.
		int firstVisiblePosition = refreshListView.getFirstVisiblePosition();
		int lastVisiblePostion = refreshListView.getLastVisiblePosition()
				- refreshListView.getFooterViewsCount();
		int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
		int totalItemCount = refreshListView.getCount()
				- refreshListView.getFooterViewsCount();
		boolean isFill = !(visibleItemCount >= totalItemCount);
		return isFill;
	}

	@Override
	public boolean onListViewTopAndPullDown() {
		return true;
	}

	/**
	 * A true result makes RefreshListView consume the move; a list that fits on one screen returns
	 * false, so dragging never starts a load there.
	 */
	@Override
	public boolean onListViewBottomAndPullUp() {
		// 如果正在获取中或者不允许自动获取更多则返回
		if (isAutoFetchMore && !isFetchMore) {
			// 如果item不填满一屏则返回
			if (isFillScreenItem()) {
				isFetchMore = true;
				footerTextView.setText("加载中...");
				footerView.setVisibility(View.VISIBLE);
				footerTextView.setVisibility(View.VISIBLE);
				footerProgressBar.setVisibility(View.VISIBLE);
				onPullDownListener.onMore();
			} else {
				return false;
			}
		} else {

			return false;
		}
		return true;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		startY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev) {
		// True consumes the event in RefreshListView and skips its bottom check for that move; the
		// header pull logic has already run by then.
		if ((int) Math.abs(ev.getRawY() - startY) < DEVIATION_PULL) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onMotionUp(MotionEvent ev) {
		// RefreshListView raises canRefleash as a release enters REFRESHING, just before calling
		// this; clearing it keeps one gesture from sending onRefresh twice.
		if (refreshListView.canRefleash) {
			refreshListView.canRefleash = false;
			onPullDownListener.onRefresh();
		}
		return false;
	}

	/**
	 * 获取listView，用于设置各种listView属性
	 * 
	 * @return listView
	 */
	public ListView getListView() {
		return refreshListView;
	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		this.onPullDownListener = onPullDownListener;
	}

	/* 下拉刷新接口 */

	public void setHideHeader() {
		refreshListView.showRefresh = false;
	}

	public void setShowHeader() {
		refreshListView.showRefresh = true;
	}

	public void setHideFooter() {
		enableAutoFetchMore(false, 1);
	}

	public void setShowFooter() {
		enableAutoFetchMore(true, 1);
	}

	public void notifyDidMore() {
		mUIHandler.sendEmptyMessage(DONE_MORE);
	}

	public void notifyDidRefresh() {
		mUIHandler.sendEmptyMessage(DONE_REFRESH);
	}

	/**
	 * Shows the refreshing header without a gesture; the list clears canRefleash, so no onRefresh
	 * follows.
	 */
	public void notifyDoRefresh() {
		refreshListView.onDoRefresh();
	}

}

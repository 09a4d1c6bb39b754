/*
 * Scrolls the layout's content toward a target offset in timed steps: smoothScrollTo sets up a
 * Scroller from the current scroll position, then a posted runnable applies the Scroller's
 * position every FRAME_DELAY ms until it reports the scroll finished.
 */
package com.cytaren.app.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 内容可平滑滚动的LinearLayout：播放页专辑图借它滑开，露出下面的操作按钮
 */
public class ScrollLinearLayout extends LinearLayout {

	private static final int FRAME_DELAY = 16;

	private Scroller scroller;

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/** 平滑滚动到(x,y) */
	public void smoothScrollTo(int x, int y) {
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		// Dropping any pending step before posting keeps a single step chain running when a new
		// target arrives mid-scroll.
		removeCallbacks(scrollStep);
		post(scrollStep);
	}

	/** 滚动一帧 */
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			}
		}
	};
}

/*
 * Stretches a header background image as the user drags the list down while its header is at the
 * top, then animates the image back on release. onFinishInflate creates the Scroller that every
 * touch reads, and setHeadView must supply the header and image before the first touch. A press
 * records the image height and finger Y, each move resizes the image, and lifting starts a 500 ms
 * Scroller back to the recorded height. computeScroll then lays the image out at each animated
 * height.
 */
package com.cytaren.app.view.path;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cytaren.app.model.constants.Config;

import java.lang.reflect.Method;

/**
 * 自定义下拉图片View
 */
public class PathListView extends ListView {

	private Context mContext;

	private View viewHead;
	private float startY;
	private float currentY;
	/**
	 * True from finger release until the next move; computeScroll only rewrites the image's layout
	 * params while it is set.
	 */
	private boolean scrollerType;
	private ImageView imageBackground;
	private int backgroundHeight;
	private Scroller mScroller;

	public PathListView(Context context) {
		super(context);
		this.mContext = context;
	}

	public PathListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PathListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mScroller = new Scroller(mContext);
		// 1、设置setOverScrollMode模式
		try {
			// Reflection lookup of setOverScrollMode; any failure is printed and the list keeps
			// its default overscroll mode.
			Method method = AbsListView.class.getMethod("setOverScrollMode", int.class);
			method.invoke(this, OVER_SCROLL_NEVER/* 不显示边缘阴影 */);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		boolean touchEvent = true;
		// While the return animation runs, events skip child dispatch and header tracking and go
		// straight to the list's own touch handling.
		if (!mScroller.isFinished()) {
			touchEvent = super.onTouchEvent(ev);
		} else {
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					backgroundHeight = imageBackground.getHeight();
					startY = ev.getY();
				break;

				case MotionEvent.ACTION_UP:
					scrollerType = true;
					// Scrolls from the current bottom by the gap to the recorded height: bottom
					// 400 and height 300 give a -100 px scroll.
					mScroller.startScroll(0, imageBackground.getBottom(), 0,
							backgroundHeight - imageBackground.getBottom(), 500);
					invalidate();
				break;

				case MotionEvent.ACTION_MOVE:
					currentY = ev.getY();
					if (viewHead.isShown() && viewHead.getTop() >= 0) {
						int scrolHeight = getScrollY(currentY - startY);
						// Only heights above the original and up to the device width are applied,
						// so dragging up never shrinks the image.
						if (scrolHeight > backgroundHeight && scrolHeight <= Config.deviceWidth) {
							imageBackground.setLayoutParams(new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, scrolHeight));
						}
						scrollerType = false;
					}
				break;
			}
			touchEvent = super.dispatchTouchEvent(ev);
		}
		return touchEvent;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int nowY = mScroller.getCurrY();
			// Sets the bounds directly each frame; invalidate keeps computeScroll running until
			// the scroller finishes.
			imageBackground.layout(0, 0, Config.deviceWidth, nowY);
			invalidate();
			// 如果--动画是拖动到最底部时,需要放大ImageView
			// scrollerType防止动画到后面又被放大
			if (!mScroller.isFinished() && scrollerType == true && nowY >= backgroundHeight) {
				imageBackground.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, nowY));
			}
		}
	}

	/**
	 * 获取滚动距离(手指每次移动时的距离差)
	 * 
	 * @param moveHeight
	 */
	private int getScrollY(float moveHeight) {
		// Damps the drag: height 300 and a 100 px drag give 300 + 40 = 340.
		return (int) (backgroundHeight + moveHeight / 2.5f);
	}

	/**
	 * 2、Override overScrollBy
	 */
	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Passing 0 as the vertical overscroll limit keeps the list from overscrolling vertically;
		// horizontal values pass through.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, 0, isTouchEvent);
	}

	/**
	 * ListView需要监听的View
	 * 
	 * @param viewHead
	 * @param imageBackground
	 */
	public void setHeadView(View viewHead, ImageView imageBackground) {
		addHeaderView(viewHead);
		this.viewHead = viewHead;
		this.imageBackground = imageBackground;
	}
}

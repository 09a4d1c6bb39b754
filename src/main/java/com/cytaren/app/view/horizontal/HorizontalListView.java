/*
 * Horizontal list that creates views only for adapter items overlapping the visible width and
 * places them from a virtual scroll offset instead of scrolling the view itself. scrollPos holds
 * the offset, and firstPosition and firstLeft record which item is the first child and where it
 * starts in content coordinates. layoutChildren adds and removes children around that window,
 * reusing removed views through recycled. A GestureDetector turns drags and flings into
 * scrollContent calls and taps into performItemClick, and adapter changes call reset to start
 * again from item 0.
 */
package com.cytaren.app.view.horizontal;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.cytaren.app.R;

import java.util.LinkedList;

/**
 * 横向列表：只加载看得见的项，移出的项交给新项复用；左右拖动、甩动，点一项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private static final int FRAME_DELAY = 16;

	private ListAdapter adapter;
	/** 项间距与项间的分隔图 */
	private int dividerWidth;
	private Drawable divider;
	/** 内容的滚动位置，与它的最大值(末项未加载时未知) */
	private int scrollPos;
	/** 按下时的scrollPos，拖动按手指离按下点的距离算 */
	private int downScrollPos;
	/**
	 * Integer.MAX_VALUE means the end is not known yet; layoutChildren replaces it once the last
	 * item is loaded.
	 */
	private int maxScroll = Integer.MAX_VALUE;
	/** 第一个子View的位置与它左边在内容中的坐标 */
	private int firstPosition;
	private int firstLeft;

	/**
	 * Detached views waiting to be passed to getView as convertView; one pool serves all item
	 * types.
	 */
	private LinkedList<View> recycled = new LinkedList<View>();
	private Scroller scroller;
	private GestureDetector gestureDetector;

	/** 数据变了就从头重排 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				divider == null ? 0 : divider.getIntrinsicWidth());
		a.recycle();
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops the old adapter's changes from resetting this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
	}

	/** 不支持选中 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/** 不支持选中 */
	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		removeCallbacks(animationStep);
		scroller.forceFinished(true);
		for (int i = 0; i < getChildCount(); i++) {
			// Current children go into the pool before removal, so the rebuilt list can reuse
			// them.
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		scrollPos = 0;
		maxScroll = Integer.MAX_VALUE;
		firstPosition = 0;
		firstLeft = 0;
		requestLayout();
		invalidate();
	}

	/** 取第position项并量好 */
	private View obtainView(int position) {
		View child = adapter.getView(position, recycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Width is unconstrained so that items keep their natural width. Height is capped at the
		// content height, or left unconstrained before the first layout while getHeight is still
		// 0.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		child.setLayoutParams(params);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不定时取首项的高
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
				&& adapter.getCount() > 0) {
			// An item fetched only for measuring goes back to the pool, so the first layout reuses
			// it.
			View child = getChildCount() > 0 ? getChildAt(0) : obtainView(0);
			if (getChildCount() == 0) {
				recycled.add(child);
			}
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	/**
	 * 按scrollPos补齐两边看得见的项、移除看不见的项，再摆放
	 */
	private void layoutChildren() {
		if (adapter == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int count = adapter.getCount();
		// 右边补齐
		int right = firstLeft;
		// right ends as the content x just past the last child's trailing divider.
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth() + dividerWidth;
		}
		// Appends items while the right edge lies left of the visible end, scrollPos + width.
		while (firstPosition + getChildCount() < count && right < scrollPos + width) {
			View child = obtainView(firstPosition + getChildCount());
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			right += child.getMeasuredWidth() + dividerWidth;
		}
		// 末项已加载就知道能滚多远
		if (firstPosition + getChildCount() == count) {
			// The trailing divider is excluded; three 100 px items with 10 px dividers in a 250 px
			// view give right 330 and maxScroll 330 - 10 - 250 = 70.
			maxScroll = Math.max(0, right - dividerWidth - width);
			if (scrollPos > maxScroll) {
				scrollPos = maxScroll;
				scroller.forceFinished(true);
			}
		}
		// 左边补齐
		while (firstPosition > 0 && firstLeft > scrollPos) {
			// Prepends earlier items while the first child starts right of scrollPos, moving
			// firstLeft back by each new width plus a divider.
			View child = obtainView(firstPosition - 1);
			addViewInLayout(child, 0, child.getLayoutParams(), true);
			firstPosition--;
			firstLeft -= child.getMeasuredWidth() + dividerWidth;
		}
		// 移除左边看不见的
		while (getChildCount() > 1 && firstLeft + getChildAt(0).getMeasuredWidth() <= scrollPos) {
			// Children ending at or before scrollPos are dropped and firstLeft moves past them;
			// the loop condition always leaves at least one child.
			View child = getChildAt(0);
			firstLeft += child.getMeasuredWidth() + dividerWidth;
			firstPosition++;
			removeViewInLayout(child);
			recycled.add(child);
		}
		// 移除右边看不见的
		int left = firstLeft;
		int visible = 0;
		// Counts the children whose left edge starts before the visible end; the ones after them
		// are removed below, again keeping at least one.
		while (visible < getChildCount() && left < scrollPos + width) {
			left += getChildAt(visible).getMeasuredWidth() + dividerWidth;
			visible++;
		}
		while (getChildCount() > Math.max(1, visible)) {
			View child = getChildAt(getChildCount() - 1);
			removeViewInLayout(child);
			recycled.add(child);
		}
		// 摆放
		left = firstLeft - scrollPos + getPaddingLeft();
		// Screen x is content x minus scrollPos plus the left padding; an item at content x 220
		// with scrollPos 70 lands at 150 plus padding.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + dividerWidth;
		}
		invalidate();
	}

	/** 内容移动dx像素，不越过两端 */
	private void scrollContent(int dx) {
		// Clamped between 0 and maxScroll; while the end is unknown only the lower bound has
		// effect, until layoutChildren finds the end.
		scrollPos = Math.max(0, Math.min(scrollPos + dx, maxScroll));
		layoutChildren();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider != null) {
			// The divider fills the gap after each child except the last, across the padded
			// height.
			Rect bounds = new Rect(0, getPaddingTop(), 0, getHeight() - getPaddingBottom());
			for (int i = 0; i < getChildCount() - 1; i++) {
				bounds.left = getChildAt(i).getRight();
				bounds.right = bounds.left + dividerWidth;
				divider.setBounds(bounds);
				divider.draw(canvas);
			}
		}
	}

	/** 甩动一帧 */
	private Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				// Moves by the difference between the scroller's target and the current offset, so
				// the clamping in scrollContent applies on every frame.
				scrollContent(scroller.getCurrX() - scrollPos);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			removeCallbacks(animationStep);
			scroller.forceFinished(true);
			// Records the offset at touch down so that drags are measured from there.
			downScrollPos = scrollPos;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Sets the offset from the total distance since touch down instead of summing
			// per-event deltas; dragging 40 px left from offset 100 targets 140.
			scrollContent(downScrollPos + (int) (e1.getX() - e2.getX()) - scrollPos);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because the content moves opposite to the finger. The fling is
			// bounded to 0..maxScroll, which may still be Integer.MAX_VALUE, and layoutChildren
			// stops the scroller when it reaches a newly found end.
			scroller.fling(scrollPos, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
			removeCallbacks(animationStep);
			postDelayed(animationStep, FRAME_DELAY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Child bounds are in this view's coordinates, the same as the event's x.
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
					int position = firstPosition + i;
					performItemClick(child, position, adapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming after ACTION_DOWN, which the
		// detector needs for scrolls, flings and taps.
		return true;
	}
}

/*
 * Vertical picker view that draws adapter items in rows around a highlighted center row and lets a
 * drag or fling move them, settling on the nearest item. Touch moves and Scroller frames both feed
 * pixel deltas into doScroll, which keeps scrollingOffset within about half a row by changing
 * currentItem and notifying listeners on each change. When a fling runs out, animationStep calls
 * justify, which animates the leftover offset back to zero. onDraw then places each row from
 * currentItem and scrollingOffset.
 */
package com.cytaren.app.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动轮，上下拖动或甩动选择一项，松手后停在最近的一项
 */
public class WheelView extends View {

	/** 文字大小(px)，调用方可改 */
	public int TEXT_SIZE;

	/** 对齐动画时长 */
	private static final int SCROLL_DURATION = 400;
	/** 动画帧间隔 */
	private static final int FRAME_DELAY = 16;
	/** 背景色与渐隐色 */
	private static final int COLOR_BACKGROUND = 0xFFF2F2F2;
	/**
	 * Both gradients run from a nearly opaque background color to fully transparent, fading the
	 * rows toward the top and bottom edges.
	 */
	private static final int[] SHADOWS_COLORS = { 0xEEF2F2F2, 0x00F2F2F2 };

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	/** 当前项中心偏离控件中心的像素，正值为内容下移，保持在半项之内 */
	private int scrollingOffset;
	/**
	 * Scroller Y at the previous animation frame. justify and fling both start the Scroller at 0
	 * and reset this to 0, so each frame passes only the difference.
	 */
	private int lastScrollY;
	/**
	 * Touch Y at the previous event, so each move scrolls by how far the finger moved since then.
	 */
	private int lastTouchY;
	private int itemPadding;
	private int minFlingVelocity;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Paint itemPaint, valuePaint, framePaint;
	private GradientDrawable topShadow, bottomShadow;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TEXT_SIZE = (int) (24 * density);
		itemPadding = (int) (8 * density);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		scroller = new Scroller(context);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setFakeBoldText(true);
		framePaint = new Paint();
		framePaint.setColor(0x3345A0E0);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	}

	/** 是否循环 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** 可见项数 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	/** 设置数据，当前项不变，调用方随后设置当前项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Stopping any running scroll and clearing the offset keeps a pending animation from
		// applying old pixel deltas to the new data.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** 设置当前项，越界不改 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		scroller.forceFinished(true);
		scrollingOffset = 0;
		// Listeners hear only real changes. Setting the same index still stops any scroll and
		// recenters.
		if (index != currentItem) {
			changeItem(index);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 添加当前项改变监听 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		// Row height is the text size plus padding above and below. At density 2 the defaults give
		// 48 + 2*16 = 80 px.
		return TEXT_SIZE + 2 * itemPadding;
	}

	/**
	 * 内容移动delta像素：偏移过半项即换到相邻项；不循环时首末项不能再往外拖
	 */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Rounding counts how many rows the offset has passed by more than half. With 80 px rows,
		// an offset of 130 gives shift 2 (1.625 rounds to 2) and leaves -30, so content moving
		// down selects an earlier item.
		int shift = Math.round((float) scrollingOffset / itemHeight);
		int index = currentItem - shift;
		if (isCyclic) {
			// Adding count before the second modulo keeps negative indices in 0..count-1, e.g. -1
			// among 24 items becomes 23.
			index = ((index % count) + count) % count;
		} else if (index < 0) {
			// At the ends the shift is cut to what reaches the first or last item, so the offset
			// keeps the excess and the next check clears it.
			shift = currentItem;
			index = 0;
		} else if (index >= count) {
			shift = currentItem - count + 1;
			index = count - 1;
		}
		scrollingOffset -= shift * itemHeight;
		// Without looping, pulling the first item further down or the last item further up is
		// refused: the offset goes to 0 and any fling stops.
		if (!isCyclic && ((index == 0 && scrollingOffset > 0)
				|| (index == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		if (index != currentItem) {
			changeItem(index);
		}
		invalidate();
	}

	/** 动画一帧：甩动结束后对齐到当前项 */
	private Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// Feeds the Scroller's movement since the last frame into doScroll, the same path
				// a drag takes.
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postDelayed(this, FRAME_DELAY);
			} else {
				// Once the Scroller is done, justify eases any leftover offset back to zero, so a
				// fling ends by settling on the current item.
				justify();
			}
		}
	};

	private void startAnimation() {
		// Removing the pending step first keeps a single frame chain, so the same Scroller deltas
		// are not applied twice.
		removeCallbacks(animationStep);
		postDelayed(animationStep, FRAME_DELAY);
	}

	/** 把当前项移回中心 */
	private void justify() {
		if (scrollingOffset == 0) {
			return;
		}
		lastScrollY = 0;
		// Starting the Scroller at 0 with a distance of -scrollingOffset makes the summed frame
		// deltas cancel the offset. An offset of 30 animates 30 px upward over SCROLL_DURATION ms.
		scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION);
		startAnimation();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no adapter the gesture is still consumed, but nothing moves.
		if (adapter == null) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any fling or settle animation, so the finger takes over from
				// the current position.
				removeCallbacks(animationStep);
				scroller.forceFinished(true);
				lastTouchY = y;
			break;

			case MotionEvent.ACTION_MOVE:
				doScroll(y - lastTouchY);
				lastTouchY = y;
			break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Velocity is measured in pixels per second. The tracker is recycled here, and a
				// new one is obtained on the next touch.
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollY = 0;
					// The fling starts at 0 with nearly unbounded limits, so doScroll, not the
					// Scroller, decides where a non-cyclic wheel stops.
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2,
							Integer.MAX_VALUE / 2);
					startAnimation();
				} else {
					// A slow release just recenters the nearest item.
					justify();
				}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) Math.ceil(itemPaint.measureText(adapter.getItem(i))));
			}
		}
		width += 4 * itemPadding + getPaddingLeft() + getPaddingRight();
		// Height shows visibleItems whole rows, e.g. 5 rows of 80 px give 400 px plus vertical
		// padding. Width fits the widest item text plus padding.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		canvas.drawColor(COLOR_BACKGROUND);
		// 中心选中框
		canvas.drawRect(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2, framePaint);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			itemPaint.setTextSize(TEXT_SIZE);
			valuePaint.setTextSize(TEXT_SIZE);
			Paint.FontMetrics metrics = itemPaint.getFontMetrics();
			// Offsetting by half the sum of ascent and descent puts the text's visual middle on
			// the row's center line.
			float baseline = -(metrics.ascent + metrics.descent) / 2;
			// Draws half the number of rows that fit, plus one, on each side, so a row half
			// scrolled in at an edge still appears. A 400 px view with 80 px rows gives 5 / 2 + 1
			// = 3 per side.
			int half = getHeight() / itemHeight / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				// Row i sits i rows from the center, shifted by scrollingOffset. Only the center
				// row uses the bold black paint.
				canvas.drawText(adapter.getItem(index), width / 2f,
						centerY + i * itemHeight + scrollingOffset + baseline,
						i == 0 ? valuePaint : itemPaint);
			}
		}
		// 上下渐隐
		topShadow.setBounds(0, 0, width, centerY - itemHeight / 2);
		topShadow.draw(canvas);
		// The shadows are drawn after the text, so they cover the rows above and below the frame.
		bottomShadow.setBounds(0, centerY + itemHeight / 2, width, getHeight());
		bottomShadow.draw(canvas);
	}
}

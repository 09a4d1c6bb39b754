/*
 * Pager that lays each adapter item out at full width, side by side, and scrolls between them.
 * fillViews keeps only the current page and up to sideBuffer neighbours on each side as children,
 * reusing views that fall out of range. Touch handling drags the content, and snapToScreen
 * animates to a page with a Scroller stepped by a posted Runnable. When the animation ends, the
 * window is rebuilt around the new page and an attached ViewFlowIndicator is told through
 * onSwitched, while onScrollChanged forwards scroll positions counted from page 0.
 */
package com.cytaren.app.view.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.cytaren.app.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 横向翻页：每页一个适配器项，左右拖动或甩动翻到相邻页；当前页两侧各留sidebuffer页已加载
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * 翻页回调
	 */
	public interface ViewSwitchListener {
		/**
		 * 翻到第position页，view为该页
		 */
		void onSwitched(View view, int position);
	}

	/** 甩动翻页的最小速度(px/s) */
	private static final int SNAP_VELOCITY = 1000;
	/**
	 * Delay between animation frames in milliseconds, about 60 frames per second.
	 */
	private static final int FRAME_DELAY = 16;

	private Adapter adapter;
	private int sideBuffer = 2;
	/** 已加载的页，依次为第firstLoaded页起 */
	private LinkedList<View> loadedViews = new LinkedList<View>();
	/**
	 * Adapter position of loadedViews.get(0); a page's adapter position is firstLoaded plus its
	 * buffer index.
	 */
	private int firstLoaded;
	/** 当前页的位置与它在loadedViews中的下标 */
	private int currentAdapterIndex;
	private int currentBufferIndex;
	/** 正滑向的loadedViews下标，没有为-1 */
	private int nextScreen = -1;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean isDragging;
	private int touchSlop;
	private ViewFlowIndicator indicator;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myViewFlow);
		sideBuffer = a.getInt(R.styleable.myViewFlow_sidebuffer, sideBuffer);
		a.recycle();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/** 设置适配器，回到第0页 */
	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Old pages are dropped rather than recycled, so the new adapter builds every page itself.
		loadedViews.clear();
		removeAllViewsInLayout();
		fillViews(0);
	}

	/** 设置指示器，并把自己交给它 */
	public void setFlowIndicator(ViewFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	/** 当前页两侧各保留加载的页数 */
	public void setmSideBuffer(int buffer) {
		sideBuffer = buffer;
		fillViews(currentAdapterIndex);
	}

	@Override
	public View getSelectedView() {
		return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
	}

	/** 直接跳到第position页并告诉指示器 */
	@Override
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Clamped into range, so -3 selects page 0 and a position past the end selects the last
		// page.
		position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		// Stops any running snap so that its final step cannot switch pages after the jump.
		removeCallbacks(animationStep);
		scroller.forceFinished(true);
		nextScreen = -1;
		fillViews(position);
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), position);
		}
	}

	/**
	 * 以position为当前页重排已加载的页：缓冲区内已有的页保留，移出的页交给新页复用
	 */
	private void fillViews(int position) {
		// With 10 items, position 5 and sideBuffer 2, the window is pages 3..7 and page 5 sits at
		// buffer index 2.
		int count = adapter == null ? 0 : adapter.getCount();
		int first = Math.max(0, position - sideBuffer);
		int last = Math.min(count - 1, position + sideBuffer);
		View[] views = new View[Math.max(0, last - first + 1)];
		LinkedList<View> recycled = new LinkedList<View>();
		// Views already showing a page inside the new window are kept in place; the rest become
		// convertViews for pages that still need one.
		for (int i = 0; i < loadedViews.size(); i++) {
			int p = firstLoaded + i;
			if (p >= first && p <= last) {
				views[p - first] = loadedViews.get(i);
			} else {
				recycled.add(loadedViews.get(i));
			}
		}
		loadedViews.clear();
		removeAllViewsInLayout();
		for (int i = 0; i < views.length; i++) {
			if (views[i] == null) {
				// getView runs only for pages not already loaded; recycled.poll() gives null once
				// no spare view is left.
				views[i] = adapter.getView(first + i, recycled.poll(), this);
			}
			loadedViews.add(views[i]);
			LayoutParams params = views[i].getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			// addViewInLayout adds the child without requesting another layout while the child
			// list is being rebuilt.
			addViewInLayout(views[i], -1, params, true);
		}
		firstLoaded = first;
		currentAdapterIndex = position;
		currentBufferIndex = position - first;
		// Scrolls so that the current page fills the view; buffer index 2 at width 480 gives x =
		// 960.
		scrollTo(currentBufferIndex * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		// Each child gets exactly the view's width and the caller's height spec, and the view
		// takes the tallest child's height.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i covers [i * width, (i + 1) * width), so buffer index k is shown when scrollX
			// is k * width.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// While a snap animation runs, the scroll position is left to it.
		if (scroller.isFinished()) {
			scrollTo(currentBufferIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastMotionX = event.getX();
				// Touching during an animation intercepts at once, so the finger can catch a
				// moving page.
				isDragging = !scroller.isFinished();
			break;

			case MotionEvent.ACTION_MOVE:
				// Once the movement passes the touch slop, the gesture is taken from the children.
				if (Math.abs(event.getX() - lastMotionX) > touchSlop) {
					isDragging = true;
					lastMotionX = event.getX();
				}
			break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(animationStep);
				scroller.forceFinished(true);
				lastMotionX = x;
			break;

			case MotionEvent.ACTION_MOVE:
				if (!isDragging && Math.abs(x - lastMotionX) > touchSlop) {
					isDragging = true;
					lastMotionX = x;
				}
				if (isDragging) {
					// 拖动不越过首末页
					int maxX = (getChildCount() - 1) * getWidth();
					// lastMotionX - x is positive when the finger moves left, which scrolls
					// towards later pages.
					int scrollX = getScrollX() + (int) (lastMotionX - x);
					scrollTo(Math.max(0, Math.min(scrollX, maxX)), 0);
					lastMotionX = x;
				}
			break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDragging) {
					// Velocity is computed in pixels per second, the same unit as SNAP_VELOCITY.
					velocityTracker.computeCurrentVelocity(1000);
					int velocity = (int) velocityTracker.getXVelocity();
					// Rounds to the nearest page, so dragging past half a page switches pages.
					int screen = (getScrollX() + getWidth() / 2) / getWidth();
					// A fast fling overrides the rounding: a positive velocity (finger moving
					// right) goes one page back and a negative one goes one page forward, within
					// the loaded pages.
					if (velocity > SNAP_VELOCITY && currentBufferIndex > 0) {
						screen = currentBufferIndex - 1;
					} else if (velocity < -SNAP_VELOCITY && currentBufferIndex < getChildCount() - 1) {
						screen = currentBufferIndex + 1;
					}
					snapToScreen(screen);
				}
				velocityTracker.recycle();
				velocityTracker = null;
				isDragging = false;
			break;
		}
		return true;
	}

	/** 滑到loadedViews第screen页 */
	private void snapToScreen(int screen) {
		nextScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = nextScreen * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, so 480 px takes 960 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		removeCallbacks(animationStep);
		postDelayed(animationStep, FRAME_DELAY);
	}

	/** 动画一帧：滑完后换页并告诉指示器 */
	private Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, FRAME_DELAY);
			} else if (nextScreen != -1) {
				// Turns the buffer index back into an adapter position; firstLoaded 3 and
				// nextScreen 3 give page 6.
				int position = firstLoaded + nextScreen;
				nextScreen = -1;
				// Snapping back to the same page skips the rebuild and the indicator call.
				if (position != currentAdapterIndex) {
					fillViews(position);
					if (indicator != null) {
						indicator.onSwitched(getSelectedView(), position);
					}
				}
			}
		}
	};

	/** 指示器拿到的是从第0页算起的滚动位置 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (indicator != null) {
			// Adds the pages before the loaded window so that the indicator sees absolute
			// positions; firstLoaded 3, width 480 and scrollX 960 become 2400, which is page 5.
			int offset = firstLoaded * getWidth();
			indicator.onScrolled(l + offset, t, oldl + offset, oldt);
		}
	}
}

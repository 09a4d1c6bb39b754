// Stand-in for the DirectionalViewPager library (android.support.v4.view.DirectionalViewPager): the support
// ViewPager turned on its side when VERTICAL, turning pages on its own when autoChange, and left still when
// it may not change.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DirectionalViewPager extends ViewPager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	// 自动切换间隔(毫秒)
	private static final long AUTO_CHANGE_DELAY = 5000;

	private int orientation = HORIZONTAL;
	private boolean canChange = true;

	// 下一页, 最后一页后回到第一页
	private final Runnable autoChange = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 0) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			postDelayed(this, AUTO_CHANGE_DELAY);
		}
	};

	// Pages lie one above another: each is moved back across and down by its offset.
	private final PageTransformer vertical = new PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	};

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		setPageTransformer(false, orientation == VERTICAL ? vertical : null);
		setOverScrollMode(orientation == VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
	}

	public void setAutoChange(boolean autoChange) {
		removeCallbacks(this.autoChange);
		if (autoChange) {
			postDelayed(this.autoChange, AUTO_CHANGE_DELAY);
		}
	}

	// false: touches no longer turn the page
	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canChange) {
			return false;
		}
		if (orientation == HORIZONTAL) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// the children get the event as it came
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canChange) {
			return false;
		}
		if (orientation == HORIZONTAL) {
			return super.onTouchEvent(ev);
		}
		return super.onTouchEvent(swapXY(ev));
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoChange);
		super.onDetachedFromWindow();
	}

	// A vertical move becomes the horizontal move the ViewPager understands, scaled to its width.
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}
}

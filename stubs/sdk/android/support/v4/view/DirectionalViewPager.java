// Stand-in for the DirectionalViewPager library (android.support.v4.view.DirectionalViewPager): the support
// ViewPager turned on its side when VERTICAL, and left still when it may not change. The app only turns
// automatic paging off, so there is none.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DirectionalViewPager extends ViewPager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int orientation = HORIZONTAL;
	private boolean canChange = true;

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

	// 不自动切换
	public void setAutoChange(boolean autoChange) {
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

	// A vertical move becomes the horizontal move the ViewPager understands, scaled to its width.
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}
}

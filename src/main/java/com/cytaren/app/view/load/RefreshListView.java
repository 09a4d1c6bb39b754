/*
 * A ListView whose pull-down header moves through NONE, PULL, RELEASE and REFRESHING as the finger
 * drags down from the top. The list also detects an upward drag past its last rows. onTouchEvent
 * drives the state machine and slides the header through its top padding. It then calls
 * changeHeaderViewByState to match the arrow, texts and spinner. Each gesture also goes to an
 * OnScrollOverListener, and a true answer consumes the event instead of letting the list scroll.
 * REFRESHING ends only through onRefreshComplete, and recording a pull needs mFirstPosition, kept
 * by onScroll, to be 0.
 */
package com.cytaren.app.view.load;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.model.util.StringUtils;

import java.lang.reflect.Method;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	/** 是否启用下拉刷新 */
	public boolean showRefresh = true;

	/* 防止同一次下拉多次刷新动作 */
	public boolean canRefleash = true;

	// 状态
	private static final int STATE_NONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * Divisor applied to finger travel before it moves the header or is compared with headHeight.
	 */
	private static final int DEVIATION_RATIO = 3;

	private int state; // 当前状态

	private RotateAnimation headUpAnimation;
	private RotateAnimation headDownAnimation;
	/**
	 * View-relative y from getY, while mLastY holds screen-relative getRawY; each difference uses
	 * only one of the two.
	 */
	private int startY; // 开始下拉时的y
	private int headHeight; // 头布局的高度
	/**
	 * Set when PULL turns into RELEASE; changeHeaderViewByState consumes it on a later return to
	 * PULL to play the arrow's back rotation.
	 */
	private boolean canRelease;
	private int mFirstPosition; // 最上部第一项的位置
	private int mLastY; // 最近一次触屏y坐标
	private boolean isRecored;
	private int mBottomPosition; // 底部的项的位置（计算为a_total - b_pos, 其中a_total为adapter的总数目，b_pos为拉动更多item的position）

	// Head View
	private LinearLayout headView;
	private ImageView headImageView;
	private ProgressBar headProgressBar;
	private TextView headTextView;
	private TextView headTimeTextView;

	private OnScrollOverListener onScrollOverListener;

	private void init(Context context) {
		/** 透明的缓存颜色，使得滑动不会影响背景颜色 */
		this.setCacheColorHint(0);
		this.setDivider(null);
		this.setDividerHeight(0);
		this.setSelector(R.color.transparent);
		this.setFadingEdgeLength(0);
		this.setVerticalScrollBarEnabled(false);
		// 不绘制footer的分隔线
		this.setFooterDividersEnabled(false);

		// 添加下拉刷新处理
		headView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_down_head, null);

		headImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);

		headImageView.setMinimumWidth(StringUtils.dip2px(context, 70));
		headImageView.setMinimumHeight(StringUtils.dip2px(context, 50));

		headProgressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		headTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);

		headTimeTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		// Measured before layout so headHeight is known; a top padding of minus that height slides
		// the header fully above the list.
		this.measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -1 * headHeight, 0, 0);// set to hide the view

		headView.invalidate();

		// 设置向下动画
		headDownAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		headDownAnimation.setInterpolator(new LinearInterpolator());
		headDownAnimation.setDuration(250);
		headDownAnimation.setFillAfter(true);

		// 设置向上动画
		headUpAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f); // 方向角度-180到0
		headUpAnimation.setInterpolator(new LinearInterpolator()); // 插值器
		headUpAnimation.setDuration(200); // 半圈用时200毫秒
		headUpAnimation.setFillAfter(true);
		// Added as a non-selectable first row at position 0, which is what mFirstPosition == 0
		// tests.
		this.addHeaderView(headView, null, false);
		this.setOnScrollListener(this);
		mBottomPosition = 0;
		state = STATE_NONE;

		// 设置接口实例
		onScrollOverListener = new OnScrollOverListener() {

			@Override
			public boolean onMotionUp(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onMotionMove(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onMotionDown(MotionEvent ev) {
				return false;
			}

			@Override
			public boolean onListViewTopAndPullDown() {
				return false;
			}

			@Override
			public boolean onListViewBottomAndPullUp() {
				return false;
			}
		};
	}

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 避免下滑阴影
		try {
			// Looked up by reflection. Failure is only printed. This runs
			// only for views inflated from XML, not for ones built in code.
			Method method = AbsListView.class.getMethod("setOverScrollMode",
					int.class);
			method.invoke(RefreshListView.this, OVER_SCROLL_NEVER);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int y = (int) ev.getRawY();

		// Cancelled on every event so a pull or drag never becomes a long press on a row.
		this.cancelLongPress();
		switch (action) {
		/* 按下 */
		case MotionEvent.ACTION_DOWN:

			// Records a start point only while the header row is first visible; otherwise the MOVE
			// branch may record one later once the list reaches the top.
			if (mFirstPosition == 0 && !isRecored) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			mLastY = y;
			if (onScrollOverListener.onMotionDown(ev)) {
				mLastY = y;
				return true;
			}
			break;
		/* 松开 */
		case MotionEvent.ACTION_UP:

			// A short pull snaps back to NONE. A pull past the threshold enters REFRESHING and
			// raises canRefleash before onMotionUp runs, so the listener can act on it in this
			// same event.
			if (state != STATE_REFRESHING) {
				/*
				 * 】PULL之后松手：返回
				 */
				if (state == STATE_PULL) {
					state = STATE_NONE;
					changeHeaderViewByState();
				}

				/*】RELEASE之后松手：刷新 */
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					changeHeaderViewByState();
					canRefleash = true;
				}
			}
			isRecored = false;
			canRelease = false;

			if (onScrollOverListener.onMotionUp(ev)) {
				mLastY = y;
				return true;
			}
			break;
		/* A:滑动更多 B:下拉刷新 */
		case MotionEvent.ACTION_MOVE:
			/* 情况B */
			int tempY = (int) ev.getY();
			// Header logic runs before the listener's onMotionMove, so the header tracks the
			// finger even when the listener consumes the move.
			if (showRefresh) {
				if (!isRecored && mFirstPosition == 0) {
					isRecored = true;
					startY = tempY;
				}

				/* 没刷新且以记录（指已经过ACTION_DOWN，否则startY未知） */
				if (state != STATE_REFRESHING && isRecored) {

					/* 】RELEASE：可回到PULL或NONE（未动和上拉） */
					if (state == STATE_RELEASE) {
						// Each block may change state, and later blocks see the new state in the
						// same event; setSelection(0) keeps the header pinned at the top while
						// pulling.
						setSelection(0);

						/* 】PULL(由PULL分流) */
						if (((tempY - startY) / DEVIATION_RATIO < headHeight)
								&& (tempY - startY) > 0) {
							state = STATE_PULL;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) { /* 】NONE(未动和上拉) */
							state = STATE_NONE;
							changeHeaderViewByState();
						}
					}

					if (state == STATE_PULL) {
						setSelection(0);
						/* 】RELEASE */
						if ((tempY - startY) / DEVIATION_RATIO >= headHeight) {
							state = STATE_RELEASE;
							canRelease = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {/* NONE */
							state = STATE_NONE;
							changeHeaderViewByState();
						}
					}
					/* NONE到PULL由此分流 */
					if (state == STATE_NONE) {
						// Any downward move from the start point begins a pull, and the padding
						// update below applies in the same event.
						if (tempY - startY > 0) {
							state = STATE_PULL;
							changeHeaderViewByState();
						}
					}

					/* 每次都会刷新图标方向和偏移 */
					if (state == STATE_PULL) {
						// With headHeight 60, a 90 px drag gives padding -60 + 30 = -30, half the
						// header shown; at 180 px the padding reaches 0 and the state is RELEASE.
						headView.setPadding(0, -1 * headHeight
								+ (tempY - startY) / DEVIATION_RATIO, 0, 0);
					}
					if (state == STATE_RELEASE) {
						// Past the threshold the padding turns positive, adding space above the
						// header content.
						headView.setPadding(0, (tempY - startY)
								/ DEVIATION_RATIO - headHeight, 0, 0);
					}
				}
			}
			/* ---------------------------------------------- */

			final int childCount = getChildCount();
			// With no child views there is no last row to measure, so the event goes straight to
			// the list.
			if (childCount == 0) {
				return super.onTouchEvent(ev);
			}
			// The adapter returned here is the list's wrapper, so its count includes header and
			// footer. Example: 20 rows plus header and footer give 22, and with mBottomPosition 1
			// itemCount is 21. A first visible position of 12 with 9 children reaches it. If the
			// last child's bottom is within the padded height and deltaY < 0, the bottom pull-up
			// is reported.
			final int itemCount = getAdapter().getCount() - mBottomPosition;
			// mLastY is updated before every return, so deltaY always spans just one event.
			final int deltaY = y - mLastY;
			final int lastBottom = getChildAt(childCount - 1).getBottom();
			final int end = getHeight() - getPaddingBottom();
			final int firstVisPos = getFirstVisiblePosition();

			if (onScrollOverListener.onMotionMove(ev)) {
				mLastY = y;
				return true;
			}

			if (firstVisPos + childCount >= itemCount && lastBottom <= end
					&& deltaY < 0) {

				if (onScrollOverListener.onListViewBottomAndPullUp()) {
					mLastY = y;
					return true;
				}
			}

			break;

		default:
			break;
		}
		mLastY = y;
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstPosition = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Vertical overscroll limit forced to 0, so the list itself never moves past its ends; the
		// pull effect comes only from the header padding.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
	}

	/**
	 * Measures a view that is not yet attached: width unconstrained, height exact for a positive
	 * layout height, otherwise unconstrained so the result is the content's natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT); // 设置不同View中的布局参数
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Matches arrow, texts and spinner to state; NONE collapses the header and REFRESHING opens it
	 * fully, while PULL and RELEASE leave the padding to onTouchEvent.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case STATE_NONE:
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headProgressBar.setVisibility(View.GONE);
			headImageView.clearAnimation();
			headImageView.setImageResource(R.drawable.pull_down_arrow);
			headTextView.setText("下拉刷新");
			headTimeTextView.setVisibility(View.GONE);
			break;
		case STATE_PULL:
			headProgressBar.setVisibility(View.GONE);
			headTextView.setVisibility(View.VISIBLE);
			headTimeTextView.setVisibility(View.GONE);
			headImageView.clearAnimation();
			headImageView.setVisibility(View.VISIBLE);

			// canRelease means the previous state was RELEASE, so the arrow turns back from -180
			// to 0; a pull straight from NONE plays no animation.
			if (canRelease) {
				canRelease = false;
				headImageView.clearAnimation();
				headImageView.startAnimation(headUpAnimation);
				headTextView.setText("下拉刷新");
			} else {
				headTextView.setText("下拉刷新");
			}
			break;

		case STATE_RELEASE:
			headImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			headTextView.setVisibility(View.VISIBLE);
			headTimeTextView.setVisibility(View.GONE);
			headImageView.clearAnimation();
			headImageView.startAnimation(headDownAnimation);
			headTextView.setText("松开刷新");
			break;

		case STATE_REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headProgressBar.setVisibility(View.VISIBLE);
			headImageView.clearAnimation();
			headImageView.setVisibility(View.GONE);
			headTextView.setText("正在刷新");
			headTimeTextView.setVisibility(View.VISIBLE);
			headTimeTextView.setText("请稍候...");
			break;
		}
	}

	/**
	 * Zero counts every row for bottom detection; an unset adapter or a negative value throws.
	 */
	public void setBottomPosition(int bPos) {
		if (getAdapter() == null) {
			throw new NullPointerException(
					"You must set adapter before setBottonPosition!");
		} else if (bPos < 0) {
			throw new IllegalArgumentException("Bottom position must > 0");
		}
		mBottomPosition = bPos;
	}

	/** 设置事件监听器 */
	public void setOnScrollOverListener(OnScrollOverListener l) {
		onScrollOverListener = l;
	}

	public void onRefreshComplete() {
		state = STATE_NONE;
		changeHeaderViewByState();
	}

	/**
	 * Clearing canRefleash keeps the next touch-up from being taken as a user refresh.
	 */
	public void onDoRefresh() {
		canRefleash = false;
		state = STATE_REFRESHING;
		changeHeaderViewByState();
	}
}

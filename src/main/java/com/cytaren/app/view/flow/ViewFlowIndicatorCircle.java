/*
 * Draws one dot per adapter item of a ViewFlow, plus a highlighted dot whose position follows the
 * flow's scroll so that it slides between dots mid-swipe. ViewFlow calls setViewFlow, then
 * onScrolled and onSwitched, both of which store a scroll position in currentScroll and go through
 * show. show redraws and, when fadeOut is set, restarts a timer that fades the view out.
 */
package com.cytaren.app.view.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cytaren.app.R;

/**
 * ViewFlow的圆点指示器：每页一个圆点，当前圆点随翻页滚动移动；fadeOut大于0时停止滚动后这么多毫秒淡出
 */
public class ViewFlowIndicatorCircle extends View implements ViewFlowIndicator {

	/** activeType、inactiveType的取值 */
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius, activeRadius, circleSeparation;
	private int fadeOutTime;
	private Paint paintInactive, paintActive;
	private ViewFlow viewFlow;
	private int currentScroll;

	public ViewFlowIndicatorCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myViewFlowIndicatorCircle);
		paintActive = newPaint(a.getColor(R.styleable.myViewFlowIndicatorCircle_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.myViewFlowIndicatorCircle_activeType, STYLE_FILL));
		paintInactive = newPaint(a.getColor(R.styleable.myViewFlowIndicatorCircle_inactiveColor, 0x88FFFFFF),
				a.getInt(R.styleable.myViewFlowIndicatorCircle_inactiveType, STYLE_STROKE));
		radius = a.getDimension(R.styleable.myViewFlowIndicatorCircle_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.myViewFlowIndicatorCircle_activeRadius, radius);
		// The default spacing between centres is one diameter plus 4dp; a 4dp radius at density 2
		// gives 16 + 8 = 24 px.
		circleSeparation = a.getDimension(R.styleable.myViewFlowIndicatorCircle_circleSeparation,
				2 * radius + 4 * density);
		fadeOutTime = a.getInt(R.styleable.myViewFlowIndicatorCircle_fadeOut, 0);
		a.recycle();
	}

	private Paint newPaint(int color, int type) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		return paint;
	}

	private int getCount() {
		// Zero until a ViewFlow with an adapter is attached, which makes onDraw draw nothing.
		return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		show();
	}

	@Override
	public void onSwitched(View view, int position) {
		// Converts the page into the same scroll units that onScrolled receives; this needs
		// setViewFlow to have run first.
		currentScroll = position * viewFlow.getWidth();
		show();
	}

	/** 显示，并在fadeOut毫秒后淡出 */
	private void show() {
		invalidate();
		if (fadeOutTime > 0) {
			// Cancels the pending fade and any fade already running and makes the view opaque
			// again, so the dots stay visible while scrolling continues.
			removeCallbacks(fadeOut);
			animate().cancel();
			setAlpha(1);
			postDelayed(fadeOut, fadeOutTime);
		}
	}

	private Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0);
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxRadius = Math.max(radius, activeRadius);
		// Leaves room for all the centres plus one dot's diameter and a spare pixel on each side;
		// 5 dots 24 px apart with radius 8 need 4*24 + 16 + 2 = 114 px plus padding.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
				+ Math.max(0, getCount() - 1) * circleSeparation + 2 * maxRadius + 2);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * maxRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// 圆点整体居中
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()
				- (count - 1) * circleSeparation) / 2;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * circleSeparation, centerY, radius, paintInactive);
		}
		int flowWidth = viewFlow.getWidth();
		// Scroll divided by page width gives a fractional page; 720 over 480 is 1.5, which puts
		// the active dot halfway between the second and third dots.
		float page = flowWidth == 0 ? 0 : (float) currentScroll / flowWidth;
		canvas.drawCircle(left + page * circleSeparation, centerY, activeRadius, paintActive);
	}
}

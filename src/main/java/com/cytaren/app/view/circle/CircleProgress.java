/*
 * Draws a circular progress ring. A grey full circle comes first, then the secondary progress in a
 * translucent shade of the main colour, then the main progress on top, each sweeping clockwise
 * from the top. The constructor fixes max, stroke width, colour and pie mode from attributes.
 * setMainProgress and setSubProgress only store a value and request a redraw.
 */
package com.cytaren.app.view.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cytaren.app.R;

/**
 * 圆环进度：主进度(播放)实色、副进度(缓冲)浅色，从顶端顺时针画，满值为max(默认100)；
 * fill为true时画成扇形，与外圈相隔Inside_Interval
 */
public class CircleProgress extends View {

	/** 底圈颜色 */
	private static final int COLOR_BACKGROUND = 0xFFDDDDDD;

	private int max;
	private boolean fill;
	private float paintWidth, insideInterval;
	private int mainProgress, subProgress;
	private Paint paintBackground, paintMain, paintSub;
	private RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		max = a.getInt(R.styleable.CircleProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		paintWidth = a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 3 * density);
		int color = a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xFF3FB2F0);
		insideInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
		a.recycle();
		paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBackground.setStyle(Paint.Style.STROKE);
		paintBackground.setStrokeWidth(paintWidth);
		paintBackground.setColor(COLOR_BACKGROUND);
		// The copy carries over the antialiasing and stroke width, so all three paints share them.
		paintMain = new Paint(paintBackground);
		paintMain.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		paintMain.setColor(color);
		paintSub = new Paint(paintMain);
		// Keeps the RGB and sets alpha to 0x66, about 40%, so buffered progress shows lighter than
		// played progress.
		paintSub.setColor((color & 0x00FFFFFF) | 0x66000000);
	}

	/** 主进度 */
	public void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	/** 副进度 */
	public void setSubProgress(int progress) {
		subProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + paintWidth / 2;
		float top = getPaddingTop() + paintWidth / 2;
		// Sized by the smaller content dimension and inset by half the stroke so that the ring
		// isn't clipped at the edges.
		oval.set(left, top, left + size - paintWidth, top + size - paintWidth);
		canvas.drawArc(oval, 0, 360, false, paintBackground);
		if (fill) {
			// In pie mode the sectors sit inside the ring, separated from its inner edge by
			// Inside_Interval.
			oval.inset(paintWidth / 2 + insideInterval, paintWidth / 2 + insideInterval);
		}
		// Sweep angles scale with max, so 25 of 100 gives 90 degrees starting at -90, the top.
		// Drawing the sub arc first lets the main arc cover it where they overlap.
		canvas.drawArc(oval, -90, 360f * subProgress / max, fill, paintSub);
		canvas.drawArc(oval, -90, 360f * mainProgress / max, fill, paintMain);
	}
}

/*
 * Draws a progress ring. setProgress clamps the value, stores it and asks for a redraw. onDraw
 * then paints a faint full circle and, over it, an arc whose sweep is progress/MAX of a full turn,
 * centred in the padded area.
 */
package com.dorvavan.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring drawn around the music cover: a faint full circle with an arc from the top,
 * clockwise, for the part played. Progress runs from 0 to MAX, the scale the music player reports
 * positions on.
 */
public class RoundSeekBar extends View {

	public static final int MAX = 1000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;
	private float mStrokeWidth;

	public RoundSeekBar(Context context) {
		this(context, null);
	}

	public RoundSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = 3 * context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke width is subtracted because the stroke is centred on the oval's edge, and
		// this keeps it inside the content box; if no size is left, nothing is drawn.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - mStrokeWidth;
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mOval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
		mPaint.setColor(Color.argb(0x40, 0xff, 0xff, 0xff));
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(Color.rgb(0x0e, 0xc5, 0xba));
		// The sweep starts at -90 degrees (12 o'clock) and grows clockwise; for example, progress
		// 250 gives 360 * 250 / 1000 = 90 degrees, a quarter ring. 360f makes the product a float,
		// so small progress values are not lost to integer division.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
	}
}

// Stands in for the IM library's StyledLine (outside code that can't be had).
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * A line across its view: horizontal (orientation 1) or vertical (2), solid (style 3) or dashed
 * (style 4).
 */
public class StyledLine extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int orientation = 1;

	public StyledLine(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setStyle(int style) {
		float dash = 4 * getResources().getDisplayMetrics().density;
		paint.setPathEffect(style == 4 ? new DashPathEffect(new float[] {dash, dash}, 0) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (orientation == 2) {
			float x = getWidth() / 2f;
			canvas.drawLine(x, 0, x, getHeight(), paint);
		} else {
			float y = getHeight() / 2f;
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
	}
}

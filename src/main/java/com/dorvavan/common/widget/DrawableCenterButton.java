/*
 * Shifts a button's whole drawing to the right so that its left icon and its text sit together as
 * one centred group.
 */
package com.dorvavan.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose left icon and text are drawn together in the middle of the button, instead of
 * the icon at the left edge. Give it left gravity: the pair is shifted right by half the free
 * width.
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context) {
		super(context);
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = left.getIntrinsicWidth() + getCompoundDrawablePadding() + textWidth;
			// Free width is the padded content width left after the icon, the drawable padding and
			// the text. For example, a 300 px inner width with a 40 px icon, 8 px padding and 100
			// px of text leaves 152, so the drawing moves 76 px right. With no spare room the
			// normal drawing is used.
			float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
			if (free > 0) {
				canvas.save();
				canvas.translate(free / 2, 0);
				super.onDraw(canvas);
				canvas.restore();
				return;
			}
		}
		super.onDraw(canvas);
	}
}

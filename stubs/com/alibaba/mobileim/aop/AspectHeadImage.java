// Stands in for the IM library's AspectHeadImage (outside code that can't be had).
package com.alibaba.mobileim.aop;

/**
 * Base of the head-image loaders: the pointcut their advice is built for, and the head look the
 * loaders ask of it. The host app customises no head image, so the defaults stand: circle heads
 * and the library's own default head drawable.
 */
public class AspectHeadImage implements Pointcut {

	/** true to round the corners of heads instead of cropping them to a circle. */
	public boolean isNeedRoundRectHead() {
		return false;
	}

	/** Corner radius of a rounded head, in pixels; 0 uses the loader's own radius. */
	public int getRoundRectRadius() {
		return 0;
	}

	/** Drawable of the default head; 0 keeps the library's own. */
	public int getDefaultHeadImageResId() {
		return 0;
	}
}

// Stands in for the IM library's CustomChattingBubbleStyleAdvice (outside code that can't be had).
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Bitmap;

import com.alibaba.mobileim.aop.Advice;

/**
 * Reshapes the bitmaps of image messages to the host app's bubbles.
 */
public interface CustomChattingBubbleStyleAdvice extends Advice {

	/** The bitmap of an image message on the right (sent) side. */
	Bitmap processBitmapOfRightImageMsg(Bitmap bitmap);

	/** The bitmap of an image message on the left (received) side. */
	Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap);
}

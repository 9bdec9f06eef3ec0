// Stands in for the IM library's CustomTribeAtTabAdvice (outside code that can't be had).
package com.alibaba.mobileimexternal.ui.aop.pointcuts.tribeat;

import com.alibaba.mobileim.aop.Advice;

/**
 * Look of the tabs of the tribe @-message screen; 0 keeps a default.
 */
public interface CustomTribeAtTabAdvice extends Advice {

	int getCustomAtMsgTabIndicatorColorId();

	int getCustomRecAtMsgTabIndicatorImageSrcId();

	int getCustomSendAtMsgTabIndicatorImageSrcId();

	boolean isNeedDrawIndicatorLine();
}

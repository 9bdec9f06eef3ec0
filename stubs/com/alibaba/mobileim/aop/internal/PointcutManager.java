// Stands in for the IM library's PointcutManager (outside code that can't be had).
package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * Base of the per-screen hooks: holds the screen (activity or fragment) and hands out the advice
 * bound under the hook's own class.
 */
public class PointcutManager<T> implements Pointcut {

	protected T pointcut;

	public PointcutManager(T pointcut) {
		this.pointcut = pointcut;
	}

	public Advice getAdvices() {
		return AdviceObjectInitUtil.initAdvice(getClass(), this);
	}
}

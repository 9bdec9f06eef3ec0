// Stands in for the IM library's BaseAdvice (outside code that can't be had).
package com.alibaba.mobileim.aop;

/**
 * Base of the advices the host app binds; it is built with the pointcut that consults it.
 */
public abstract class BaseAdvice implements Advice {

	protected Pointcut pointcut;

	public BaseAdvice(Pointcut pointcut) {
		this.pointcut = pointcut;
	}
}

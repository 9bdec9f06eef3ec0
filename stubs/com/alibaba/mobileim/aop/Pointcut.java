// Stands in for the IM library's Pointcut (outside code that can't be had).
package com.alibaba.mobileim.aop;

/**
 * A place in the IM screens where an advice is consulted; each advice is built for one.
 */
public interface Pointcut {
}

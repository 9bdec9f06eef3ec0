// Stands in for the IM library's Advice (outside code that can't be had).
package com.alibaba.mobileim.aop;

/**
 * A customisation the host app hands the IM screens; the screens look for the advice kinds they
 * know with instanceof.
 */
public interface Advice {
}

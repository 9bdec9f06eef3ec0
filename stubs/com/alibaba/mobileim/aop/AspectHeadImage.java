// Stands in for the IM library's AspectHeadImage (outside code that can't be had).
package com.alibaba.mobileim.aop;

/**
 * Base of the head-image loaders: the pointcut their advice is built for.
 */
public class AspectHeadImage implements Pointcut {
}

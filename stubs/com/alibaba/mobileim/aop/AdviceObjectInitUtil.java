// Stands in for the IM library's AdviceObjectInitUtil (outside code that can't be had).
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the advice classes the host app binds and builds one for a pointcut that asks. A key is a
 * PointCutEnum constant, or the class of a PointcutManager for the screens that consult theirs.
 */
public class AdviceObjectInitUtil {

	private static final Map<Object, Class<? extends BaseAdvice>> advices = new HashMap<>();

	public static void bindAdvice(Object key, Class<? extends BaseAdvice> adviceClass) {
		synchronized (advices) {
			advices.put(key, adviceClass);
		}
	}

	/**
	 * Builds the advice bound under the key for the given pointcut; null when none is bound or it
	 * cannot be built.
	 */
	public static BaseAdvice initAdvice(Object key, Pointcut pointcut) {
		Class<? extends BaseAdvice> adviceClass;
		synchronized (advices) {
			adviceClass = advices.get(key);
		}
		if (adviceClass == null) {
			return null;
		}
		try {
			return adviceClass.getConstructor(Pointcut.class).newInstance(pointcut);
		} catch (Exception e) {
			return null;
		}
	}
}

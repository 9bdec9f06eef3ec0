// Stands in for the IM library's AdviceBinder (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.aop;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the account advices the host app binds, by account name (short user id).
 */
public class AdviceBinder {

	private static final Map<String, IAccountAdvice> accountAdvices = new HashMap<>();

	public static void bindAccountAdvice(String accountName, IAccountAdvice advice) {
		synchronized (accountAdvices) {
			accountAdvices.put(accountName, advice);
		}
	}

	/** The advice bound for the account; null when none is. */
	public static IAccountAdvice getAccountAdvice(String accountName) {
		synchronized (accountAdvices) {
			return accountAdvices.get(accountName);
		}
	}
}

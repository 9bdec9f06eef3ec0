// Stands in for the IM library's IActionCallback (outside code that can't be had).
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.Map;

/**
 * Told how an action (an "openim://" or "wangwang://" link of a template message) ended.
 */
public interface IActionCallback {

	void onSuccess(Map<String, Object> ext);

	/** The action produced an intent (and, when started for a result, its result code). */
	void onSuccessResultIntent(int requestCode, Intent intent);

	void onError(int errCode, String errDescription);
}

// Stands in for the IM library's ITaskReceiver (outside code that can't be had).
package com.alibaba.mobileim.utility;

/**
 * Takes tasks the IM screens hand to the host app, and answers its data requests.
 */
public interface ITaskReceiver {

	void onTaskBegin(int actionCode, Object info, Runnable runnable);

	Object getCustomData(int code, Object... args);
}

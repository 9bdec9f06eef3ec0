// Stands in for the IM library's CompleteCallBack (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.contact.callback;

/**
 * Told when a contacts request finished, whatever its outcome.
 */
public interface CompleteCallBack {

	void onFinish();
}

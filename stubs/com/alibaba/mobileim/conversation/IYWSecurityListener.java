// Stands in for the IM library's IYWSecurityListener (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * Told when the server holds back a message until the user passes a security check.
 */
public interface IYWSecurityListener {

	void onNeedAuthCheck(long msgId, String command, String secureKey);
}

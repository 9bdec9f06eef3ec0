// Stands in for the IM library's IChattingDetailView (outside code that can't be had).
package com.alibaba.mobileim.kit.chat.view;

/**
 * The chat page as its presenter drives it.
 */
public interface IChattingDetailView {

	void hidKeyBoard();

	/** Asks for the cloud (roaming) password. */
	void showPsdDialog();

	/** The server holds back a message until the user passes a security check. */
	void onNeedAuthCheck(long msgId, String command, String secureKey);
}

// Stands in for the IM library's IListView (outside code that can't be had).
package com.alibaba.mobileim.kit.chat.view;

/**
 * The message list of the chat page as its presenter drives it.
 */
public interface IListView {

	/** Loading the first messages started. */
	void onLoadMsg();

	/** Loading older messages started. */
	void onloadMoreMsg();

	/** Loading ended. */
	void finishLoadMsg();

	/** A message arrived while the list shows older messages. */
	void onInvisibleItemComing();

	void setListAutoScroll(boolean autoScroll);

	void setListToPosition(int position);

	void scollListToPosition(int position);

	/** Shows that older messages come from the cloud. */
	void showCloudView();

	void hideCloudView();
}

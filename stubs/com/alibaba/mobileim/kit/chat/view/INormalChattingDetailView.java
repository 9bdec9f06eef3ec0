// Stands in for the IM library's INormalChattingDetailView (outside code that can't be had).
package com.alibaba.mobileim.kit.chat.view;

import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The chat page with its title, unread badge and audio playing.
 */
public interface INormalChattingDetailView extends IChattingDetailView {

	/** The title; also shows "typing..." while the other side types. */
	void setConversationName(String name);

	/** The unread count of the other conversations. */
	void setUnReadCount(int count);

	void playAudio(YWMessage message, View view, int position);

	void cancelAnimation();
}

// Stands in for the IM library's IMConversationListOperation (outside code that can't be had).
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

import unnamed.ConversationItem;

/**
 * Actions on the conversation list; the host app overrides what it customises.
 */
public class IMConversationListOperation extends BaseAdvice {

	public IMConversationListOperation(Pointcut pointcut) {
		super(pointcut);
	}

	/** true when the tap is handled here; false lets the list open the chat. */
	public boolean onItemClick(Fragment fragment, ConversationItem conversation) {
		return false;
	}
}

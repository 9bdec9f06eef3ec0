// Stands in for the IM library's IP2PConversation (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.conversation;

/**
 * A conversation with one user.
 */
public interface IP2PConversation extends IConversation {
}

// Stands in for the IM library's ICustomConversation (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.conversation;

/**
 * A conversation the host app defines (no peer on the server).
 */
public interface ICustomConversation extends IConversation {
}

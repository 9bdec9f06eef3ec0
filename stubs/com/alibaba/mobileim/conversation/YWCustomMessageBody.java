// Stands in for the IM library's YWCustomMessageBody (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * The content of a custom message: the content the host app defines, and its summary.
 */
public interface YWCustomMessageBody extends YWMessageBody {
}

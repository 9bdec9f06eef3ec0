// Stands in for the IM library's IMsgReadedHandlerItf (outside code that can't be had).
package com.alibaba.mobileim.lib.presenter.message;

/**
 * Handles the read receipts of messages synced through the cloud.
 */
public interface IMsgReadedHandlerItf {
}

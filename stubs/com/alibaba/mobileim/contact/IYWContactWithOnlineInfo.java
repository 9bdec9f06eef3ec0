// Stands in for the IM library's IYWContactWithOnlineInfo (outside code that can't be had).
package com.alibaba.mobileim.contact;

/**
 * A contact with an online status: 0 online, other values offline or away.
 */
public interface IYWContactWithOnlineInfo extends IYWContact {

	int getOnlineStatus();
}

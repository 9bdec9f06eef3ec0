// Stands in for the IM library's YWTribe (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A tribe (group chat) as the screens show it.
 */
public interface YWTribe {

	long getTribeId();

	String getTribeName();

	String getTribeIcon();

	YWTribeType getTribeType();

	/** How messages are received: 0 blocked, otherwise received (with or without alert). */
	int getMsgRecType();
}

// Stands in for the IM library's YWTribeMember (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A member of a tribe.
 */
public interface YWTribeMember {

	/** The member's long user id. */
	String getUid();

	/** The member's nick in the tribe. */
	String getTribeNick();

	/** 1 host, 2 manager, 3 member. */
	int getTribeRole();
}

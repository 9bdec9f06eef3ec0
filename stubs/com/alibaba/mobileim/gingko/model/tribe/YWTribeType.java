// Stands in for the IM library's YWTribeType (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

/**
 * Kinds of tribe, with the value the server and the tribe table use.
 */
public enum YWTribeType {
	/** A standing tribe with a master and managers. */
	CHATTING_TRIBE(0),
	/** A casual group chat. */
	CHATTING_GROUP(1);

	public final int type;

	YWTribeType(int type) {
		this.type = type;
	}

	/** The kind with this value; CHATTING_TRIBE for any other value. */
	public static YWTribeType getEnumType(int type) {
		for (YWTribeType value : values()) {
			if (value.type == type) {
				return value;
			}
		}
		return CHATTING_TRIBE;
	}
}

// Stands in for the IM library's YWConversationType (outside code that can't be had).
package com.alibaba.mobileim.conversation;

/**
 * Kinds of conversation, with the value stored in the conversation table.
 */
public enum YWConversationType {
	unknow(-1), P2P(1), SHOP(2), Tribe(3), HJTribe(4);

	private final int value;

	YWConversationType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The type with this stored value; unknow for any other value. */
	public static YWConversationType valueOf(int value) {
		for (YWConversationType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return unknow;
	}
}

// Stands in for the IM library's YWTribeCheckMode (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

/**
 * How a tribe admits those who ask to join, with the value the server uses.
 */
public enum YWTribeCheckMode {
	/** Anyone may join. */
	NO_VERIFICATION(0),
	/** A manager approves each request. */
	IDENTITY_VERIFICATION(1),
	/** Only by invitation. */
	NOT_ALLOWED(2);

	public final int type;

	YWTribeCheckMode(int type) {
		this.type = type;
	}

	/** The mode with this value; NO_VERIFICATION for any other value. */
	public static YWTribeCheckMode getEnumType(int type) {
		for (YWTribeCheckMode value : values()) {
			if (value.type == type) {
				return value;
			}
		}
		return NO_VERIFICATION;
	}
}

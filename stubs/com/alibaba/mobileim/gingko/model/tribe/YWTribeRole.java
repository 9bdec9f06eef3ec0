// Stands in for the IM library's YWTribeRole (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

/**
 * A member's role in a tribe, with the name the tribe table stores.
 */
public enum YWTribeRole {
	TRIBE_HOST("host"), TRIBE_MANAGER("manager"), TRIBE_MEMBER("normal");

	public final String description;

	YWTribeRole(String description) {
		this.description = description;
	}

	/** The role stored under this name; TRIBE_MEMBER for any other name. */
	public static YWTribeRole getEnumDescription(String description) {
		for (YWTribeRole value : values()) {
			if (value.description.equals(description)) {
				return value;
			}
		}
		return TRIBE_MEMBER;
	}
}

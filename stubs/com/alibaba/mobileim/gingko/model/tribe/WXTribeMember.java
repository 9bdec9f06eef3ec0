// Stands in for the IM library's WXTribeMember (outside code that can't be had).
package com.alibaba.mobileim.gingko.model.tribe;

import android.content.ContentValues;

/**
 * A member of a tribe, as the tribe members table keeps it. The role is stored by name
 * (YWTribeRole's description).
 */
public class WXTribeMember implements YWTribeMember {

	private String uid;
	private long tribeId;
	private String role;
	private String tribeNick;
	private String nick;

	public WXTribeMember() {
	}

	public WXTribeMember(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getTribeId() {
		return tribeId;
	}

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	@Override
	public int getTribeRole() {
		YWTribeRole tribeRole = YWTribeRole.getEnumDescription(role);
		if (tribeRole == YWTribeRole.TRIBE_HOST) {
			return 1;
		}
		return tribeRole == YWTribeRole.TRIBE_MANAGER ? 2 : 3;
	}

	@Override
	public String getTribeNick() {
		return tribeNick;
	}

	public void setTribeNick(String tribeNick) {
		this.tribeNick = tribeNick;
	}

	/** The member's own nick. */
	public void setNick(String nick) {
		this.nick = nick;
	}

	/** A row of the tribe members table. */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("user_id", uid);
		values.put("tribe_id", tribeId);
		values.put("tribe_role", role);
		values.put("user_tribe_nick", tribeNick);
		return values;
	}
}

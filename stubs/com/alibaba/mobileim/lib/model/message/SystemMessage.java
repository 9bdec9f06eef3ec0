// Stands in for the IM library's SystemMessage (outside code that can't be had).
package com.alibaba.mobileim.lib.model.message;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A tribe system message (subtypes -1 and -3): who changed what in the tribe. The row keeps the
 * change as well.
 */
public class SystemMessage extends Message {

	public SystemMessage() {
	}

	public SystemMessage(Cursor cursor) {
		super(cursor);
		setChangerId(getString(cursor, "changerId"));
		setTribeSysMsgType(getInt(cursor, "tribeSysMsgType"));
		setTribeInfo(getString(cursor, "tribeInfo"));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = super.getContentValues();
		values.put("changerId", getChangerId());
		values.put("tribeSysMsgType", getTribeSysMsgType());
		values.put("tribeInfo", getTribeInfo());
		return values;
	}
}

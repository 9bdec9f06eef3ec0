// Stands in for the IM library's Constract (outside code that can't be had).
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The content URIs of the message tables; each names its table by its last path segment.
 */
public class Constract {

	static final String AUTHORITY = "content://com.alibaba.mobileim.provider/";

	/** @-messages. */
	public static class a {
		public static final Uri a = Uri.parse(AUTHORITY + "atMessages");
	}

	/** Members who have read an @-message. */
	public static class d {
		public static final Uri a = Uri.parse(AUTHORITY + "atMessageReaders");
	}

	/** Messages. */
	public static class g {
		public static final Uri a = Uri.parse(AUTHORITY + "messages");
	}
}

// Stands in for the IM library's ContactsConstract (outside code that can't be had).
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The content URIs of the contact tables; each names its table by its last path segment.
 */
public class ContactsConstract {

	/** Contact groups. */
	public static class g {
		public static final Uri a = Uri.parse(Constract.AUTHORITY + "contactGroups");
	}

	/** Contacts. */
	public static class m {
		public static final Uri a = Uri.parse(Constract.AUTHORITY + "contacts");
	}
}

// Stands in for the IM library's TribesConstract (outside code that can't be had).
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The content URIs of the tribe tables; each names its table by its last path segment.
 */
public class TribesConstract {

	/** Tribe members. */
	public static class a {
		public static final Uri a = Uri.parse(Constract.AUTHORITY + "tribeMembers");
	}

	/** Tribes. */
	public static class d {
		public static final Uri a = Uri.parse(Constract.AUTHORITY + "tribes");
	}
}

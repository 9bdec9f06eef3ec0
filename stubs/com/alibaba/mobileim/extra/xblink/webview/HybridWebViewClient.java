// Stands in for the IM library's HybridWebViewClient (outside code that can't be had).
package com.alibaba.mobileim.extra.xblink.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The web view client of the IM library's hybrid web views.
 */
public class HybridWebViewClient extends WebViewClient {

	protected final Context context;

	public HybridWebViewClient(Context context) {
		this.context = context;
	}
}

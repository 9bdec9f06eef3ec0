// Stands in for the IM library's XBHybridWebView (outside code that can't be had).
package com.alibaba.mobileim.extra.xblink.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view whose pages may ask the app to open an H5 page or to log in first.
 */
public class XBHybridWebView extends WebView {

	private OpenH5PageCallback openH5PageCallback;

	public XBHybridWebView(Context context) {
		super(context);
	}

	public XBHybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenH5PageCallback(OpenH5PageCallback callback) {
		this.openH5PageCallback = callback;
	}

	/**
	 * What the page asks of the app.
	 */
	public interface OpenH5PageCallback {

		void openH5Page(Context context, String h5url, boolean isShowTitleBar);

		/** true when the page needs the user logged in first. */
		boolean needLogin(Context context, WebView webView);
	}
}

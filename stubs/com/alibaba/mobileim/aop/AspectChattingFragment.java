// Stands in for the IM library's AspectChattingFragment (outside code that can't be had).
package com.alibaba.mobileim.aop;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

/**
 * Base of the chat page: what template messages ask of the page (open a link or an H5 page).
 */
public class AspectChattingFragment extends Fragment implements Pointcut {

	/** Opens an H5 page a template message links to. */
	public void openH5Page(String url, boolean showTitleBar) {
		openUrl(url);
	}

	/** true when the page in the web view needs the user logged in first. */
	public boolean needLogin(WebView webView) {
		return false;
	}

	/** A tap on a link inside a template message. */
	public void clickTemplateContent(Fragment fragment, String url, boolean fromTemplate) {
		openUrl(url);
	}

	private void openUrl(String url) {
		if (getActivity() == null || url == null) {
			return;
		}
		getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

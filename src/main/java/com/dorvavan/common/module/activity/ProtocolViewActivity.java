/*
 * Shows a web page in a WebView, taking the URL, a title and a "full" flag from the launching
 * intent. While a page loads, the activity's loading dialog is shown, and it is dismissed when the
 * page finishes or fails. When a page finishes, the title bar switches to the page's own title.
 */
package com.dorvavan.common.module.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.AppResourceIds.Id;
import unnamed.AppResourceIds.Layout;
import unnamed.ValidateUtils;

/**
 * 
 * 协议页面
 * 
 */
public class ProtocolViewActivity extends UeGPBaseActivity {
	private WebView mWebView;
	private TextView titleTv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.act_protocol_view);
		init();
	}

	private void init() {
		findViewById(Id.right_iv).setVisibility(View.GONE);
		Intent it = this.getIntent();
		// Defaults used when there is no intent; an empty URL leaves the WebView unloaded.
		String url = "";
		String titleValue = "";
		boolean full = false;
		if (it != null) {
			url = it.getStringExtra("http_url");
			titleValue = it.getStringExtra("title");
			full = it.getBooleanExtra("full", false);
		}
		titleTv = (TextView) findViewById(Id.title_tv);
		titleTv.setText(titleValue);
		// With "full" set, the bottom margin of the main content's FrameLayout params is zeroed.
		if(full){
			View mainContent = findViewById(Id.main_content);
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
			flp.bottomMargin = 0;
		}

		this.mWebView = (WebView) findViewById(Id.m_protocol_view_web);
		mWebView.setWebViewClient(new ProtocolPageClient());
		WebSettings ws = mWebView.getSettings();
		// Serves cached copies even when they are stale and goes to the network only when nothing
		// is cached.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setJavaScriptEnabled(true);
		if(!ValidateUtils.isEmpty(url))
			mWebView.loadUrl(url);
		View back = findViewById(Id.back_iv);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	class ProtocolPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Replaces the title taken from the intent with the loaded page's title.
			titleTv.setText(view.getTitle());
			if(loading!=null)
				loading.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(loading!=null)
				loading.showLoading(ProtocolViewActivity.this);
		}

		/**
		 * Without this, a failed load would leave the loading dialog shown, since onPageFinished
		 * is the only other place that dismisses it.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(loading!=null)
				loading.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The default returns false, so links open inside this WebView instead of in another
			// app.
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

}

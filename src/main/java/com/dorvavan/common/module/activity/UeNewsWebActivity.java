/*
 * Hosts an article page in a WebView loaded from the "http_url" extra, with the same pop-up menu
 * pattern as the photo viewer for comments and sharing. init reads the extras, configures the
 * WebView settings and its two clients, loads the URL and binds the click handlers. WebPageClient
 * turns links that start with "uetogether" into chat-order launches, and keeps a loading indicator
 * up from page start until finish or error. FullscreenChromeClient swaps a page's custom view,
 * such as full-screen video, into a separate container and back, and onBackPressed leaves that
 * mode before leaving the screen. The WebView is paused, resumed and destroyed along with the
 * activity.
 */
package com.dorvavan.common.module.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvavan.common.module.activity.comment.CommentActivity;

import java.util.regex.Pattern;

import unnamed.AppResourceIds;
import unnamed.ChatOrderLauncher;
import unnamed.ClickGuard;
import unnamed.ValidateUtils;

public class UeNewsWebActivity extends UeGPBaseActivity implements
		View.OnClickListener {
	protected int[] ids = { AppResourceIds.Id.back_iv, AppResourceIds.Id.right_iv,
			AppResourceIds.Id.news_web_more_parent_rl, AppResourceIds.Id.news_web_comment_btn,
			AppResourceIds.Id.news_web_share_btn };
	protected View moreParent;
	protected Button comment_btn;
	protected Button share_btn;
	protected ImageView right_iv;
	protected boolean rightHide;

	protected WebView mWebView;
	protected FrameLayout mFullscreenContainer;
	protected RelativeLayout mContentView;
	protected int itemCode;
	protected String http_url;

	protected int creator = 0;
	protected int rt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResourceIds.Layout.act_protocol_view);
		init();
	}

	protected void init() {
		Intent it = getIntent();
		// Without an intent the fields keep their defaults: http_url stays null, so nothing is
		// loaded.
		if (it != null) {
			http_url = it.getStringExtra("http_url");
			itemCode = it.getIntExtra("itemCode", -1);
			rightHide = it.getBooleanExtra("rightHide", false);
			rt = it.getIntExtra("rt", 0);
			creator = it.getIntExtra("creator", 0);
		}
		TextView tv = (TextView) findViewById(AppResourceIds.Id.title_tv);
		tv.setText("文章详情");
		mWebView = (WebView) findViewById(AppResourceIds.Id.m_protocol_view_web);
		mWebView.setWebViewClient(new WebPageClient());
		mFullscreenContainer = (FrameLayout) findViewById(AppResourceIds.Id.fullscreen_custom_content);
		mContentView = (RelativeLayout) findViewById(AppResourceIds.Id.main_content);
		WebSettings settings = mWebView.getSettings();
		webChromeClient = new FullscreenChromeClient();
		mWebView.setWebChromeClient(webChromeClient);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(false);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		// Hardware acceleration is requested only from API 14 on. getPhoneAndroidSDK returns 0
		// when the SDK string cannot be parsed, which also skips this.
		if (getPhoneAndroidSDK() >= 14) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// An empty URL leaves the WebView blank rather than loading anything.
		if (!ValidateUtils.isEmpty(http_url)) {
			mWebView.loadUrl(http_url);
		}
		View v = findViewById(AppResourceIds.Id.back_iv);
		if (v != null) {
			// back_iv is also in ids, so the loop below replaces this listener with the activity's
			// onClick, and the ClickGuard-checked version is the one that ends up handling taps.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UeNewsWebActivity.this.finish();
				}
			});
		}
		findViewById(AppResourceIds.Id.right_iv).setVisibility(rightHide ? View.GONE : View.VISIBLE);
		moreParent = findViewById(AppResourceIds.Id.news_web_more_parent_rl);
		comment_btn = (Button) findViewById(AppResourceIds.Id.news_web_comment_btn);
		int count = getIntent().getIntExtra("count", 0);
		comment_btn.setText("评论(" + count + ")");
		share_btn = (Button) findViewById(AppResourceIds.Id.news_web_share_btn);
		int len = ids.length;
		for (int i = 0; i < len; i++) {
			View view = findViewById(ids[i]);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (ClickGuard.isClickAllowed()) {
			int id = v.getId();
			if (id == AppResourceIds.Id.back_iv) {
				finish();
			} else if (id == AppResourceIds.Id.right_iv) {
				moreParent
						.setVisibility(moreParent.isShown() ? View.GONE : View.VISIBLE);
			} else if (id == AppResourceIds.Id.news_web_more_parent_rl) {
				moreParent.setVisibility(View.GONE);
			} else if (id == AppResourceIds.Id.news_web_comment_btn) {
				moreParent.setVisibility(View.GONE);
				Intent it = new Intent(UeNewsWebActivity.this,
						CommentActivity.class);
				it.putExtra("refId", itemCode);
				it.putExtra("type", 0);
				startActivity(it);
			} else if (id == AppResourceIds.Id.news_web_share_btn) {
				moreParent.setVisibility(View.GONE);
			}
		}
	}

	protected View mCustomView = null;

	/**
	 * Parses the legacy string form of the SDK level and falls back to 0 if it is not numeric.
	 */
	public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	class WebPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL with this prefix is consumed here. For example, a link whose last path
			// segment is "tad" and whose query has userId=12 launches a chat order with false and
			// "12".
			if (url.startsWith("uetogether")) {
				Uri u = Uri.parse(url);
				String action = u.getLastPathSegment();
				String doctorId = u.getQueryParameter("userId");
				String cliendId = u.getQueryParameter("clinicId");
				// "[0-9]*" also matches an empty string, so the isEmpty checks below are what
				// reject missing ids.
				Pattern pattern = Pattern.compile("[0-9]*");
				if ("tac".equals(action)) {
					if (!ValidateUtils.isEmpty(cliendId) && pattern.matcher(cliendId).matches()) {
						ChatOrderLauncher.launch(
								UeNewsWebActivity.this, true,
								cliendId);
					}
				} else if ("unf".equals(action)) {
				} else if ("tad".equals(action)) {
					if (!ValidateUtils.isEmpty(doctorId) && pattern.matcher(doctorId).matches()) {
						ChatOrderLauncher.launch(
								UeNewsWebActivity.this,
								false, doctorId);
					}
				} 
				// True is returned for every action, including "unf" and unknown ones, so the
				// WebView never navigates to these links.
				return true;
			} else {
				// All other URLs load inside the WebView as usual.
				return false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Dismissed on both finish and error so the indicator shown in onPageStarted does not
			// stay up after a failed load.
			loading.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loading.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loading.showLoading(UeNewsWebActivity.this);
		}
	}

	protected FullscreenChromeClient webChromeClient;

	class FullscreenChromeClient extends WebChromeClient {

		protected boolean customViewShown;
		/**
		 * Starts as portrait and is overwritten with the activity's orientation each time a custom
		 * view is shown.
		 */
		protected int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		protected CustomViewCallback customViewCallback;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// customViewShown is what hideCustomViewIfShown checks when the back button is
			// pressed.
			onShowCustomView(view, savedOrientation, callback);
			customViewShown = true;
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// 如果页面已经全屏
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			} else {

				if (UeNewsWebActivity.getPhoneAndroidSDK() >= 14) {// 用了硬件加速
					mFullscreenContainer.addView(view);
					mCustomView = view;
					customViewCallback = callback;
					// Records the current orientation so that onHideCustomView can restore it.
					savedOrientation = getRequestedOrientation();
					// The page content is made INVISIBLE, not GONE, while the full-screen
					// container is placed on top.
					mContentView.setVisibility(View.INVISIBLE);
					mFullscreenContainer.setVisibility(View.VISIBLE);
					mFullscreenContainer.bringToFront();
					setRequestedOrientation(savedOrientation);
				}
			}
		}

		@Override
		public void onHideCustomView() {
			customViewShown = false;
			// The content is restored even when no custom view is attached, so a hide call always
			// leaves the page visible.
			mContentView.setVisibility(View.VISIBLE);
			if (mCustomView == null) {
				return;
			} else {
				mCustomView.setVisibility(View.GONE);
				mFullscreenContainer.removeView(mCustomView);
				mCustomView = null;
				mFullscreenContainer.setVisibility(View.GONE);
				// Exceptions from the callback are swallowed so the orientation restore below
				// still runs.
				try {
					customViewCallback.onCustomViewHidden();
				} catch (Exception e) {
				}
				setRequestedOrientation(savedOrientation);
			}
		}

		/**
		 * Returns whether a full-screen view was closed, which onBackPressed uses to decide
		 * whether the press was consumed.
		 */
		public boolean hideCustomViewIfShown() {
			if (customViewShown) {
				onHideCustomView();
				return true;
			} else
				return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onBackPressed() {
		// With no chrome client the back press is consumed and the activity stays open.
		if (webChromeClient == null) {
			return;
		}
		if (!webChromeClient.hideCustomViewIfShown()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WebView clears its view, cache (including disk files) and history before destroy(),
		// because the WebView can no longer be used once it is destroyed.
		mWebView.clearView();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroy();
	}
}

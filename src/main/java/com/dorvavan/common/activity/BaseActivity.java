/*
 * Gives every screen a loading dialog helper whose life matches the activity's. It also keeps the
 * screen registered with AppUtils from onCreate until onDestroy.
 */
package com.dorvavan.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import unnamed.AppUtils;
import unnamed.LoadingDialogHelper;

/**
 * Base of every screen: owns a loading dialog helper and registers the screen with AppUtils, so
 * exitApp can close it and, unless singleStack says otherwise, opening it again closes the older
 * instance.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Created in onCreate and dropped in onDestroy, so it is null outside that span; callbacks that
	 * may arrive later check it first.
	 */
	protected LoadingDialogHelper loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = new LoadingDialogHelper();
		// This runs inside a subclass's call to super.onCreate, so an override of singleStack runs
		// before the subclass's own onCreate body and cannot rely on state set there.
		AppUtils.addActivity(this, singleStack());
	}

	@Override
	protected void onDestroy() {
		AppUtils.removeActivity(this);
		if (loading != null) {
			loading.dismissLoading();
		}
		// Nulled after dismissing, so network callbacks that finish after destruction see null and
		// skip the dialog.
		loading = null;
		super.onDestroy();
	}

	/**
	 * True keeps one instance of the screen: registering it finishes the earlier ones.
	 */
	protected boolean singleStack() {
		return true;
	}

	protected void loadData(boolean isRefresh) {
	}

	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Does nothing when no view holds focus.
		if (view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

/*
 * Base activity for these screens that listens for system-dialog close broadcasts from onCreate
 * until onDestroy. On each resume, if the flags in AppConfig are set and a nickname exists, it
 * asks for the gesture password through GesturePwdActivity. When that screen returns result 102
 * with "isForceClose", the stored account data is cleared and the login screen opens.
 */
package com.dorvavan.common.module.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dorvavan.common.activity.BaseActivity;
import com.dorvavan.common.module.activity.ghpwd.GesturePwdActivity;
import com.dorvavan.common.module.broadcast.HomeKeyBroadcastReceiver;
import com.dorvavan.dorvavan.login.LoginNewActivity;

import unnamed.AccountCleaner;
import unnamed.AccountHistory;
import unnamed.AppConfig;
import unnamed.UserSession;
import unnamed.ValidateUtils;

public class UeGPBaseActivity extends BaseActivity{
	private HomeKeyBroadcastReceiver homeReceiver;
	
	public UeGPBaseActivity() {
		// Made in the constructor so it exists before onCreate registers it.
		homeReceiver = new HomeKeyBroadcastReceiver();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so the receiver is active even while the base class
		// sets up the screen.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, intentFilter); 
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (AppConfig.isSelectedAll && AppConfig.isPaused && !ValidateUtils.isEmpty(AppConfig.nickname)) {
			// ask for the gesture password again
			Intent intent = new Intent(this, GesturePwdActivity.class);
			// Request code 101 pairs this launch with the check in onActivityResult.
			intent.putExtra("mode", 3);
			intent.putExtra("forceVerify", true);
			startActivityForResult(intent, 101);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 102 && requestCode == 101) {
			boolean isForceClose;
			boolean isfinish;
			// A missing result intent counts as neither a force close nor a finish.
			if (data == null) {
				isForceClose = false;
			} else {
				isForceClose = data.getBooleanExtra("isForceClose", false);
			}
			if (data == null) {
				isfinish = false;
			} else {
				isfinish = data.getBooleanExtra("isfinish", false);
			}
			if (isForceClose || isfinish) {
				// Only a force close acts here; the "isfinish" flag alone leads to no action in
				// this method.
				if (isForceClose) {
					AccountCleaner.clean();
					// Removes the token for the account at AppConfig.selectedIndex, then the
					// current login user, before the login screen opens.
					AccountHistory.clearToken(AppConfig.selectedIndex);
					UserSession.clearLoginUser();
					
					Intent it = new Intent(this, LoginNewActivity.class);
					it.putExtra("noBack", true);
					it.putExtra("sessionOut", true);
					it.putExtra("isMainView", true);
					startActivity(it);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(homeReceiver!=null)
            unregisterReceiver(homeReceiver);
        // Set to null so the receiver cannot be unregistered a second time.
        homeReceiver = null;
		super.onDestroy();
	}
}

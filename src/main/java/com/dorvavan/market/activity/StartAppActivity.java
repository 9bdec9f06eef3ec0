/*
 * Launch screen: it clears cached data and then, only when a network is available, loads the app
 * config. A zero status sends a logged-in user to DoctorHomeActivity and anyone else to the login
 * screen. A missing network or a nonzero status shows a toast and closes the screen.
 */
package com.dorvavan.market.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvavan.common.activity.BaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.dorvavan.login.LoginNewActivity;

import unnamed.AppConfig;
import unnamed.AppUpdateHelper;
import unnamed.AppUtils;
import unnamed.CacheCleaner;
import unnamed.LoginChecker;
import unnamed.ResultCallback;
import unnamed.ValidateUtils;

public class StartAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cleanup runs before the network check, so it happens even when the screen closes at
        // once.
        CacheCleaner.clean(this);
        if (AppUtils.isNetworkConnected()) {
            appInit();
        } else {
            AppUtils.showToast(R.string.str_failed_network);
            finish();
        }
    }

    /**
     * 转向主界面
     */

    private void gotoMain() {

        startActivity(new Intent(this, DoctorHomeActivity.class));
        // Finishing right after starting takes the launch screen off the back stack. The
        // transition override must follow startActivity and finish to replace the default
        // animation.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 转向登录界面 gotoLogin
     */
    public void gotoLogin() {
        Intent login = new Intent(this, LoginNewActivity.class);
        // Both extras are set to true; their meaning is read by the login screen.
        login.putExtra("noBack", true);
        login.putExtra("isMainView", true);
        startActivity(login);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 数据初始化
     */
    private void appInit() {
        // The loading dialog stays up until the config callback dismisses it, whichever branch
        // runs.
        loading.showLoading(this, false);
        AppUpdateHelper.loadAppConfig(this, new ResultCallback() {
            @Override
            public void onResult(Object... result) {
                // A nonzero status reports the failure and closes the launch screen.
                int statusCode = (Integer) result[0];
                if (statusCode == 0) {
                    if (LoginChecker.isLoggedIn()) {
                        // isSelectedAll is recomputed on every launch before home opens. It is
                        // true only when isPaused is set and nickname is non-empty.
                        if (AppConfig.isPaused && !ValidateUtils.isEmpty(AppConfig.nickname)) {
                            AppConfig.isSelectedAll = true;
                        } else {
                            AppConfig.isSelectedAll = false;
                        }
                        gotoMain();// 跳到主界面
                    } else {
                        gotoLogin();// 跳到登陆界面
                    }
                } else {
                    AppUtils.showToast(R.string.str_failed_network);
                    finish();
                }
                // Dismissal comes after the navigation call, since finish does not stop this
                // callback from running to the end.
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
    }

}

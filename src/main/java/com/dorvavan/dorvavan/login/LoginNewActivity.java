/*
 * Reads the extras once in onCreate, routes the back and login buttons to one click listener, and
 * on login checks both fields, shows the loading indicator and sends the request. The response
 * callback decides how the screen is left. resCode 0 saves the user and either starts the home
 * screen or sets RESULT_OK, then finishes. Any other code goes to handleStatus with the server's
 * message. The loading indicator is dismissed in onFinish.
 */
package com.dorvavan.dorvavan.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Response;
import com.dorvavan.common.activity.BaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DoctorHomeActivity;

import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.LoginChecker;
import unnamed.UserSession;
import unnamed.ValidateUtils;

/**
 * 登录: mobile number and password. A good login stores the returned user, then opens the home
 * screen when the login is the app's root (isMainView), else returns to the screen that asked for
 * it. Extras: noBack (no way back: no back button, and the back key leaves the app in the
 * background), isMainView, sessionOut (the session was lost: says so).
 */
public class LoginNewActivity extends BaseActivity {

	private EditText accountEt;
	private EditText pwdEt;
	/**
	 * Both flags are read once from the intent and steer the back key and where a good login
	 * leads.
	 */
	private boolean noBack;
	private boolean isMainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login_new);
		Intent intent = getIntent();
		noBack = intent.getBooleanExtra("noBack", false);
		isMainView = intent.getBooleanExtra("isMainView", false);
		accountEt = (EditText) findViewById(R.id.login_account_et);
		pwdEt = (EditText) findViewById(R.id.login_pwd_et);
		if (noBack) {
			findViewById(R.id.back_iv).setVisibility(View.GONE);
		}
		if (intent.getBooleanExtra("sessionOut", false)) {
			AppUtils.showToast("登录已失效，请重新登录");
		}
		// The listener is attached even when the back button is gone, since a gone view receives
		// no clicks.
		findViewById(R.id.back_iv).setOnClickListener(clickListener);
		findViewById(R.id.login_btn).setOnClickListener(clickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With noBack the back key is consumed and the task moves to the background; this screen
		// is not finished.
		if (noBack && keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_iv) {
				finish();
			} else if (v.getId() == R.id.login_btn) {
				if (ClickGuard.isClickAllowed()) {
					login();
				}
			}
		}
	};

	private void login() {
		// Only the mobile number is trimmed; the password is sent as typed, spaces included.
		String mobile = accountEt.getText().toString().trim();
		String password = pwdEt.getText().toString();
		if (ValidateUtils.isEmpty(mobile)) {
			AppUtils.showToast("请输入手机号");
			return;
		}
		if (ValidateUtils.isEmpty(password)) {
			AppUtils.showToast("请输入密码");
			return;
		}
		hideSoftKeyboard();
		loading.showLoading(this);
		ApiRequests2.login(this, mobile, LoginChecker.encrypt(password), new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject json) {
				super.onSuccess(response, json);
				// optInt yields 0 when resCode is absent from the response, which takes the
				// success branch.
				int resCode = json.optInt("resCode");
				if (resCode == 0) {
					JSONObject userInfo = json.optJSONObject("userInfo");
					UserSession.saveLoginUser(userInfo);
					LoginChecker.instance.handleUserInfo(userInfo);
					if (isMainView) {
						startActivity(new Intent(LoginNewActivity.this, DoctorHomeActivity.class));
					} else {
						// Otherwise RESULT_OK goes to the screen that started this one, and
						// finish() returns to it.
						setResult(RESULT_OK);
					}
					finish();
				} else {
					handleStatus(resCode, json.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) loading.dismiss();
			}
		});
	}
}

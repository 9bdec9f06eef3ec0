/*
 * Sends the typed feedback through ApiRequests.addFeedback, shows a loading dialog while the
 * request runs, and closes the screen once the server reports success.
 */
package com.dorvavan.market.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.squareup.okhttp.Response;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;

import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.LoginCallback;
import unnamed.ValidateUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends DorvaVanBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_feedback);
		init();
	}
	
	private void init() {
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		final EditText contentEt = (EditText) findViewById(R.id.content_et);
		findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submission goes ahead only when ValidateUtils.checkEmpty returns false for the
				// field.
				if (!ValidateUtils.checkEmpty(contentEt, "请输入反馈内容")) {
					loading.showLoading(FeedBackActivity.this);
					ApiRequests.addFeedback(FeedBackActivity.this, contentEt.getText().toString(), new LoginCallback(FeedBackActivity.this) {
						
						@Override
						public void onSuccess(Response arg0, JSONObject arg1) {
							int resCode = arg1.optInt("resCode");
							// Code 0 means success; optInt also yields 0 when resCode is absent.
							// Any other code goes to handleStatus with the server message.
							if (resCode == 0) {
								AppUtils.showToast("提交成功！");
								FeedBackActivity.this.finish();
							}else {
								handleStatus(resCode, arg1.optString("resMsg"));
							}
						}
						
						@Override
						public void onFinish() {
							if (loading != null) {
								loading.dismiss();
							}
						}
					});
				}
			}
		});
	}
}

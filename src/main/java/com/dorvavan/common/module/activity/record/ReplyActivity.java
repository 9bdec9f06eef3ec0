/*
 * Edits a quick reply and then either stores it or sends it. onCreate reads the extras, turns a
 * single ImTargetId into targetUsers when no list was given, and fills the fields from the Json
 * extra. The right-hand button then checks the title and routes to save or send. Both requests
 * share one callback builder, which closes the screen on success and dismisses the loading dialog
 * when the request ends.
 */
package com.dorvavan.common.module.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.UeGPBaseActivity;
import com.dorvavan.market.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.ValidateUtils;

/**
 * One quick reply: a title and a text (and the pictures it already has). Without extras it
 * creates a reply; with id and Json it edits that one; both save and finish with result 5. With
 * sendFlag it sends the reply, as edited, to its receivers instead: the targetUsers list (group
 * message) or the chat partner ImTargetId, and finishes with result 8. recordView marks the send
 * as a reminder about a medical record.
 */
public class ReplyActivity extends UeGPBaseActivity {

	private EditText titleEt;
	private EditText contentEt;
	private int id;
	private boolean sendFlag;
	private boolean recordView;
	private ArrayList<String> targetUsers;
	/**
	 * Starts empty so save and send always pass a non-null array; it is replaced by the Json
	 * extra's picList when that has one.
	 */
	private JSONArray picList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reply_add);
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent; only an id above 0 counts as editing, both in
		// the title and in save.
		id = intent.getIntExtra("id", -1);
		sendFlag = intent.getBooleanExtra("sendFlag", false);
		recordView = intent.getBooleanExtra("recordView", false);
		targetUsers = intent.getStringArrayListExtra("targetUsers");
		String imTargetId = intent.getStringExtra("ImTargetId");
		// An explicit list wins, and ImTargetId is used only when the list is missing or empty;
		// for example, a chat with one partner gives a one-element list.
		if ((targetUsers == null || targetUsers.isEmpty()) && !ValidateUtils.isEmpty(imTargetId)) {
			targetUsers = new ArrayList<String>();
			targetUsers.add(imTargetId);
		}

		titleEt = (EditText) findViewById(R.id.title_et);
		contentEt = (EditText) findViewById(R.id.content_et);
		String json = intent.getStringExtra("Json");
		if (!ValidateUtils.isEmpty(json)) {
			// A malformed Json extra is ignored: the constructor throws before any field is set,
			// so the screen opens blank.
			try {
				JSONObject reply = new JSONObject(json);
				titleEt.setText(reply.optString("title"));
				contentEt.setText(reply.optString("content"));
				JSONArray pics = reply.optJSONArray("picList");
				if (pics != null) {
					picList = pics;
				}
			} catch (JSONException e) {
			}
		}

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		TextView rightTv = (TextView) findViewById(R.id.right_tv);
		if (sendFlag) {
			titleTv.setText("发送快速回复");
			rightTv.setText("发送");
		} else {
			titleTv.setText(id > 0 ? "编辑快速回复" : "新建快速回复");
			rightTv.setText("保存");
		}
		findViewById(R.id.back_iv).setOnClickListener(clickListener);
		rightTv.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_iv) {
				finish();
			} else if (v.getId() == R.id.right_tv) {
				// When ClickGuard refuses the tap, nothing happens, not even validation.
				if (!ClickGuard.isClickAllowed()) {
					return;
				}
				String title = titleEt.getText().toString().trim();
				String content = contentEt.getText().toString().trim();
				// Only the title is required; the content may be empty.
				if (ValidateUtils.isEmpty(title)) {
					AppUtils.showToast("请输入标题");
					return;
				}
				hideSoftKeyboard();
				if (sendFlag) {
					send(title, content);
				} else {
					save(title, content);
				}
			}
		}
	};

	/**
	 * 保存快速回复
	 */
	private void save(String title, String content) {
		loading.showLoading(this);
		LoginCallback callback = finishOnSuccess("保存成功", 5);
		if (id > 0) {
			ApiRequests2.updateQuickReply(this, id, title, content, picList, callback);
		} else {
			ApiRequests2.addQuickReply(this, title, content, picList, callback);
		}
	}

	/**
	 * 发送给选中的用户
	 */
	private void send(String title, String content) {
		// Checked here rather than in onCreate, so the user sees this message only after pressing
		// send.
		if (targetUsers == null || targetUsers.isEmpty()) {
			AppUtils.showToast("没有选择发送对象");
			return;
		}
		loading.showLoading(this);
		// recordView becomes the flag 1 or 0; the other numeric arguments are passed as they
		// stand.
		ApiRequests2.addEvent(this, AppConfig.selectedIndex, 0, targetUsers, title, content, picList,
				recordView ? 1 : 0, -1, finishOnSuccess("发送成功", 8));
	}

	/**
	 * On resCode 0: toast, hand back the result code and close; else the server's status.
	 */
	private LoginCallback finishOnSuccess(final String toast, final int result) {
		return new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject json) {
				super.onSuccess(response, json);
				// optInt gives 0 when resCode is missing, so a response without that key counts as
				// success.
				int resCode = json.optInt("resCode");
				if (resCode == 0) {
					AppUtils.showToast(toast);
					setResult(result);
					finish();
				} else {
					handleStatus(resCode, json.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The null check is needed because BaseActivity nulls loading in onDestroy, and
				// the request may end after that.
				if (loading != null) loading.dismiss();
			}
		};
	}
}

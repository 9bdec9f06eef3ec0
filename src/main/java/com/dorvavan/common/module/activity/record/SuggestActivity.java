/*
 * Edits the text of one record comment and saves it with a single saveComment call, which serves
 * both to create (id -1) and to update. The extras set refId, itemType and id before the screen is
 * built. The title and hint follow itemType, and any pictures from the json extra are sent back
 * unchanged.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.ValidateUtils;

/**
 * Writes a comment on a medical record: a doctor's suggestion on a course (itemType 2, refId the
 * course) or a supplement to the record (itemType 4, refId the record). With id and json it edits
 * that comment. Finishes with RESULT_OK once saved, so the record reloads.
 */
public class SuggestActivity extends UeGPBaseActivity {

	private EditText contentEt;
	private int refId;
	private int itemType;
	private int id;
	/**
	 * Stays null when there is no json extra or it has no picList; saveComment then receives null.
	 */
	private JSONArray picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_record_suggest_add);
		Intent intent = getIntent();
		refId = intent.getIntExtra("refId", -1);
		// Defaults to 2, and every value except 4 gets the suggestion title and hint.
		itemType = intent.getIntExtra("itemType", 2);
		// -1 means a new comment; the title says editing only for an id above 0 with itemType 4.
		id = intent.getIntExtra("id", -1);

		contentEt = (EditText) findViewById(R.id.content_et);
		String json = intent.getStringExtra("json");
		if (!ValidateUtils.isEmpty(json)) {
			// Malformed json is dropped silently and the screen starts empty.
			try {
				JSONObject comment = new JSONObject(json);
				contentEt.setText(comment.optString("content"));
				picList = comment.optJSONArray("picList");
			} catch (JSONException e) {
			}
		}

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		if (itemType == 4) {
			titleTv.setText(id > 0 ? "编辑补充" : "补充病历");
			contentEt.setHint("请输入补充内容");
		} else {
			titleTv.setText("医生建议");
			contentEt.setHint("请输入您的建议");
		}
		findViewById(R.id.back_iv).setOnClickListener(clickListener);
		findViewById(R.id.right_tv).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back_iv) {
				finish();
			} else if (v.getId() == R.id.right_tv) {
				if (ClickGuard.isClickAllowed()) {
					submit();
				}
			}
		}
	};

	private void submit() {
		String content = contentEt.getText().toString().trim();
		// Content is required here, unlike ReplyActivity, which checks only the title.
		if (ValidateUtils.isEmpty(content)) {
			AppUtils.showToast("请输入内容");
			return;
		}
		hideSoftKeyboard();
		loading.showLoading(this);
		ApiRequests2.saveComment(this, id, refId, itemType, content, picList, new LoginCallback(this) {
			@Override
			public void onSuccess(Response response, JSONObject json) {
				super.onSuccess(response, json);
				// A missing resCode reads as 0 and so counts as success.
				int resCode = json.optInt("resCode");
				if (resCode == 0) {
					AppUtils.showToast("提交成功");
					setResult(RESULT_OK);
					finish();
				} else {
					handleStatus(resCode, json.optString("resMsg"));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// loading may already be null if the activity was destroyed before the request
				// ended.
				if (loading != null) loading.dismiss();
			}
		});
	}
}

/*
 * List of medical records for one creator, loaded through findDossierList into RecordListAdapter.
 * Intent extras set the entry mode, creator, highlighted record id and an optional image URI,
 * which also decide the title and whether a tap opens RecordViewActivity. The list reloads on a
 * patient-change broadcast and on resume when AppConfig.hasUnread is set, a flag RecordAddActivity
 * sets after saving. resCode 4013 closes the screen one second after the status is handled.
 */
package com.dorvavan.common.module.activity.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.common.module.adpter.RecordListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ApiRequests2;
import unnamed.LoginCallback;
import unnamed.ValidateUtils;

/**
 * 病历相关的列表
 */
public class RecordListActivity extends PullViewBaseActivity {
	protected DorvavanBaseAdapter<JSONObject> mAdapter;

	protected int enterMode;
	protected int creator;
	protected int recordid;// 病历id
	protected long ordersid;// 订单id
	protected String picUri;// 病历添加图片。可选
	protected boolean addflag = false;// 病历添加标识
	protected boolean addflagClick = false;
	/** 监听 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent data) {
			loadData(true);
		}
	};
	/**
	 * Any message closes the screen unless it is already finishing; loadData sends one on resCode
	 * 4013.
	 */
	private Handler closeHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (!isFinishing()) {
				finish();
			}
		}
	};

	@Override
	protected void initDone() {
		Intent intent = getIntent();
		enterMode = intent.getIntExtra("enterMode", 0);
		// With no "createUser" extra, the creator falls back to AppConfig.selectedIndex.
		creator = intent.getIntExtra("createUser", AppConfig.selectedIndex);
		recordid = intent.getIntExtra("recordId", 0);
		ordersid = intent.getLongExtra("orderid", 0);
		picUri = intent.getStringExtra("picUri");
		initTitle();
		// 注册监听
		IntentFilter itFilter = new IntentFilter(
				"DORVAVAN_PATIENT_USER_CHANGE_BROADCASTRECEIVER");
		registerReceiver(receiver, itFilter);

		empty = (TextView) findViewById(AppResourceIds.Id.record_not_data_hint_tv);
		mListView.setDivider(new ColorDrawable(0));
		mListView.setDividerHeight(AppUtils.getDimen(AppResourceIds.Dimen.dp5));
		// The header spacer moves each list position up by one, so the click handler reads item
		// position − 1.
		mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
		mListView.addFooterView(AppUtils.createSpacer(this), null, false);
		mAdapter = new RecordListAdapter(this, this, enterMode, recordid);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject json = mAdapter.getItem(position - 1);
				int recordId = json.optInt("id");
				// Only modes other than 1 and 4 with no picUri open the detail view; in all other
				// cases this listener does nothing.
				if (enterMode != 1 && enterMode != 4
						&& ValidateUtils.isEmpty(picUri)) {
					Intent intent = new Intent(RecordListActivity.this,
							RecordViewActivity.class);
					intent.putExtra("id", recordId);
					intent.putExtra("enterMode", enterMode);
					startActivityForResult(intent, 5);
				}
			}
		});
		loadData(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 未读时，请求获取列表数据（当未读为 false 不用请求接口获取列表数据）
		if (AppConfig.hasUnread) {
			AppConfig.hasUnread = false;
			loadData(true);
		}
	}

	protected void initTitle() {
		TextView title_tv = (TextView) findViewById(AppResourceIds.Id.title_tv);
		if (enterMode == 0) {
		}
		title_tv.setText(enterMode == 1 ? "关联病历" : !ValidateUtils
				.isEmpty(picUri) ? "补充到病历" : "查看病历");
		findViewById(AppResourceIds.Id.back_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void checkData() {
		int count = mAdapter.getCount();
		empty.setVisibility(View.GONE);
		if (count == 0) {
			empty.setVisibility(View.VISIBLE);
			// Modes above 1 get a different empty text; modes 0 and 1 keep the text from the
			// layout.
			if (enterMode > 1) {
				empty.setText("这人很懒什么都没留下");
			}
		}
	}

	@Override
	protected int getPullViewId() {
		return AppResourceIds.Id.record_pull_list_lv;
	}

	@Override
	protected int getViewResource() {
		return AppResourceIds.Layout.act_record_list;
	}

	@Override
	protected void loadData(final boolean isRefresh) {
		if (isRefresh)
			loading.showLoading(this);

		ApiRequests2.findDossierList(this, creator,
				new LoginCallback(this) {
					@Override
					public void onSuccess(Response response, JSONObject result) {
						super.onSuccess(response, result);
						int resCode = result.optInt("resCode");
						ArrayList<JSONObject> list = new ArrayList<JSONObject>();
						if (resCode == 0) {
							JSONArray array = result.optJSONArray("pgResultList");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									list.add(array.optJSONObject(i));
								}
							}
						} else {
							handleStatus(resCode, result.optString("resMsg"));
							if (resCode == 4013) {
								closeHandler.sendEmptyMessageDelayed(0, 1000);
							}
						}
						// A refresh replaces the list and updates the empty hint; otherwise
						// results are added to the end. On an error an empty list is used in both
						// cases.
						if (isRefresh) {
							mAdapter.setList(list);
							checkData();
						} else {
							mAdapter.addAll(list);
						}
					};

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the pull-to-refresh and loading
						// indicators always stop.
						onRefreshComplete();
						if (loading != null) {
							loading.dismiss();
						}
					};
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Nulling both fields prevents a second unregister call, and closeHandler.removeMessages
		// drops a pending close.
		receiver = null;
		if (closeHandler != null) {
			closeHandler.removeMessages(0);
		}
		closeHandler = null;
	}
}

/*
 * Lists signing invitations in a pull-to-refresh list filled by ApiRequests.findSignList. The
 * anonymous adapter subclass sends status changes through updateSignStatus and reloads the whole
 * list after a successful update. Layout and list ids come from getViewResource and getPullViewId;
 * initDone sets up the list, the adapter and the back button, then starts the first load.
 */
package com.dorvavan.market.activity.user;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.InviteNoticeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

/**
 * 邀请通知
 */
public class InviteNoticeActivity extends PullViewBaseActivity {

	private InviteNoticeAdapter mAdapter;
	/**
	 * Replaced in initDone by the intent's mode extra, which also defaults to 2.
	 */
	private int mode = 2;
	
	@Override
	protected void initDone() {
		empty = (TextView) findViewById(R.id.empty_tv);
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		mode = getIntent().getIntExtra("mode", 2);
		titleTv.setText("签约邀请");
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mListView.setDividerHeight(AppUtils.getDimen(R.dimen.dp5));
		mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
		mListView.addFooterView(AppUtils.createSpacer(this), null, false);
		
		mAdapter = new InviteNoticeAdapter(this, this) {
			
			// The adapter calls this with an invitation id and its new status; on success the
			// whole list is fetched again rather than the one row being edited.
			@Override
			protected void updateInvite(int id, int status) {
				
				InviteNoticeActivity.this.loading.showLoading(mActivity);
				ApiRequests.updateSignStatus(mActivity, id, status, new LoginCallback(mActivity) {
					
					@Override
					public void onSuccess(Response arg0, JSONObject arg1) {
						int resCode = arg1.optInt("resCode");
						if (resCode == 0) {
							AppUtils.showToast("操作成功!");
							InviteNoticeActivity.this.loadData(true);
						} else {
							handleStatus(resCode, arg1.optString("resMsg"));
						}
						
					}
					
					@Override
					public void onFinish() {
						if (InviteNoticeActivity.this.loading != null) {
							InviteNoticeActivity.this.loading.dismiss();
						}
					}
				});
			}
		};
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ClickGuard.isClickAllowed()) {
					InviteNoticeActivity.this.finish();
				}
			}
		});
		
		// First fetch, made once the adapter is attached.
		loadData(true);
		
	}
	
	@Override
	protected int getPullViewId() {
		return R.id.common_list_plv;
	}

	@Override
	protected int getViewResource() {
		return R.layout.act_common_title_listview;
	}

	@Override
	protected void loadData(boolean initList) {
		loading.showLoading(this);
		// Only mode 0 sends AppConfig.selectedPosition; for example, mode 2 sends -1 instead.
		ApiRequests.findSignList(this, mode, mode == 0 ? AppConfig.selectedPosition : -1, new LoginCallback(this) {
			
			@Override
			public void onSuccess(Response arg0, JSONObject arg1) {
				int resCode = arg1.optInt("resCode");
				if (resCode == 0) {
					JSONArray array = arg1.optJSONArray("pgResultList");
					// An empty or missing pgResultList empties the list.
					List<JSONObject> list = new ArrayList<JSONObject>();
					// Each item is taken with optJSONObject, so a non-object entry is added as
					// null.
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							list.add(array.optJSONObject(i));
						}
					}
					// Replaces the whole list; nothing is appended.
					mAdapter.setList(list);
				} else {
					handleStatus(resCode, arg1.optString("resMsg"));
				}
			}
			
			@Override
			public void onFinish() {
				// Ends the pull-to-refresh state alongside dismissing the loading dialog, so the
				// list is released whatever the response code.
				onRefreshComplete();
				if (loading != null) {
					loading.dismiss();
				}
			}
		});
	
	}
}

/*
 * Shows the user's quick replies in a pull-to-refresh list and opens ReplyActivity to send, edit
 * or create one. initDone reads the extras that are passed on to ReplyActivity, sets up the title,
 * the "new" button and the list, installs the click and long-press handlers, then loads the list.
 * loadData replaces the adapter contents with the server list, and buildEmpty toggles the empty
 * hint after every load or delete. Result code 5 from ReplyActivity reloads the list, and result
 * code 8 is passed on to this screen's caller.
 */
package com.dorvavan.common.module.activity.record;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.common.module.adpter.QuickReplyListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.DialogFactory;
import unnamed.LoginCallback;

public class QuickReplyListActivity extends PullViewBaseActivity {
    protected DorvavanBaseAdapter<JSONObject> mAdapter;
    /**
     * targetUsers, imTargetId and recordView are only forwarded to ReplyActivity when a reply is
     * opened.
     */
    protected ArrayList<String> targetUsers;
	protected String imTargetId;
	protected boolean recordView;
	protected int enterMode;
    @Override
    protected void initDone() {
    	imTargetId = getIntent().getStringExtra("ImTargetId");
        targetUsers = getIntent().getStringArrayListExtra("targetUsers");
        recordView = getIntent().getBooleanExtra("recordView", false);
        enterMode=getIntent().getIntExtra("enterMode", -1);
    	((TextView)findViewById(AppResourceIds.Id.title_tv)).setText("快速回复");
        TextView right = (TextView) findViewById(AppResourceIds.Id.right_tv);
        right.setVisibility(View.VISIBLE);
        right.setText("新建");
        right.setTextColor(AppUtils.getColor(AppResourceIds.Color._0ec5ba));
        empty = (TextView) findViewById(AppResourceIds.Id.empty_tv);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(AppUtils.getDimen(AppResourceIds.Dimen.dp5));
        // The header spacer shifts adapter positions by one, which is why both item listeners use
        // position - 1.
        mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
        mListView.addFooterView(AppUtils.createSpacer(this), null, false);
        mAdapter = new QuickReplyListAdapter(this,this);
        mListView.setAdapter(mAdapter);
        // Long press asks for confirmation; tapping del_tv deletes the item captured at press time
        // by its "id". On success the row is removed locally instead of reloading, and the dialog
        // is dismissed as soon as the request starts. Returning true consumes the long press, so
        // no item click follows it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
        			long id) {
        		final Dialog dialog = DialogFactory.showDeleteDialog(QuickReplyListActivity.this, "确定删除快速回复？");
        		final JSONObject item = mAdapter.getItem(position - 1);

        		dialog.findViewById(AppResourceIds.Id.del_tv).setOnClickListener(new View.OnClickListener() {

        			@Override
        			public void onClick(View v) {
        				// 删除快速回复
        				loading.showLoading(QuickReplyListActivity.this);
        				ApiRequests2.deleteQuickReply(QuickReplyListActivity.this, item.optInt("id"), new LoginCallback(QuickReplyListActivity.this) {
        					@Override
        					public void onSuccess(Response response, JSONObject jsonObject) {
        						super.onSuccess(response, jsonObject);
        						int resCode = jsonObject.optInt("resCode");
        						if (resCode == 0) {
        							AppUtils.showToast("删除成功");
                                    mAdapter.delete(position - 1);
                                    buildEmpty();
        						}else{
        							handleStatus(resCode, jsonObject.optString("resMsg"));
        						}
        					}
        					@Override
        					public void onFinish() {
        						super.onFinish();
        						if(loading!=null) loading.dismiss();
        						onRefreshComplete();
        					}
        				});
        				dialog.dismiss();
        			}
        		});
        		return true;
        	}
        });

        // Opens the chosen reply with its full JSON and sendFlag true, using request code 8.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		JSONObject item = mAdapter.getItem(position - 1);

				Intent intent = new Intent(QuickReplyListActivity.this, ReplyActivity.class);
                intent.putExtra("targetUsers", targetUsers);
                intent.putExtra("ImTargetId", imTargetId);
                intent.putExtra("Json", item.toString());
                intent.putExtra("sendFlag", true);
                intent.putExtra("recordView", recordView);
                intent.putExtra("id", item.optInt("id"));
				startActivityForResult(intent, 8);
        	}
        });
        loadData(true);
        // Binds the back and "new" buttons; ids is already set because field initializers run at
        // construction, before initDone.
        for (int i = 0; i < ids.length; i++) findViewById(ids[i]).setOnClickListener(viewOnClickListener);
    }
    @Override
	protected int getPullViewId() {
		return AppResourceIds.Id.common_list_plv;
	}
    @Override
    protected int getViewResource() {
        return AppResourceIds.Layout.act_common_title_listview;
    }

    @Override
    protected void loadData(boolean showLoading) {
        if (showLoading) loading.showLoading(this);
		ApiRequests2.findQuickReplies(this, new LoginCallback(QuickReplyListActivity.this) {
			@Override
			public void onSuccess(Response response, JSONObject jsonObject) {
				super.onSuccess(response, jsonObject);
				int resCode = jsonObject.optInt("resCode");
				if (resCode == 0) {
					// The list is always replaced, so a null or empty result clears any old rows.
					ArrayList<JSONObject> items = new ArrayList<JSONObject>();
					JSONArray pgResultList = jsonObject.optJSONArray("pgResultList");
					if (pgResultList != null && pgResultList.length() > 0) {
						for (int i = 0; i < pgResultList.length(); i++) items.add(pgResultList.optJSONObject(i));
					}
					mAdapter.setList(items);
					buildEmpty();
				}else{
					handleStatus(resCode, jsonObject.optString("resMsg"));
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(loading!=null) loading.dismiss();
				// Runs on success and failure alike, so the pull-to-refresh indicator always
				// stops.
				onRefreshComplete();
			}
		});
    }

    /**
     * Called after each load and local delete so the hint matches the adapter count.
     */
    protected void buildEmpty() {
        if (mAdapter.getCount() == 0) {
            empty.setText("还没有快速回复\n点击右上角添加吧");
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code, so any launched ReplyActivity
        // returning 5 triggers a reload.
        if (resultCode == 5) loadData(true);
        else if (resultCode==8) {
        	setResult(8);
        	finish();
				}
    }

    protected int[] ids = new int[] {AppResourceIds.Id.back_iv,AppResourceIds.Id.right_tv};
    protected View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
			if (id == AppResourceIds.Id.back_iv) {
				finish();
            }else if(id == AppResourceIds.Id.right_tv) {
				Intent intent = new Intent(QuickReplyListActivity.this, ReplyActivity.class);
				startActivityForResult(intent, 5);
			}
        }
    };
}

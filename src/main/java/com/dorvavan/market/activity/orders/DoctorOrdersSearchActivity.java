/*
 * Searches orders by keyword and opens the related-orders screen for the result the user taps. A
 * keyword is searched when the user presses the keyboard's send action; loadData sends it,
 * together with selections held in AppConfig, to ApiRequests.searchOrderList, and on success fills
 * the adapter. The keyword field is shared: the send action and the clear button change it, and
 * loadData reads it. The clear button empties both the field and the keyword, and right_tv closes
 * the screen.
 */
package com.dorvavan.market.activity.orders;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.DoctorOrdersSearchAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ValidateUtils;
import unnamed.ApiRequests;
import unnamed.LoginCallback;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ClickGuard;

/**
 * 订单搜索界面
 */
public class DoctorOrdersSearchActivity extends PullViewBaseActivity {
    private DoctorOrdersSearchAdapter mAdapter;
    private EditText keywordEt;
    private int mode;
    private int[] ids = {R.id.search_keyword_clear_iv, R.id.right_tv};//监听事件Id集合
    /**
     * Starts empty and only changes on a send with new, non-empty text or on a tap of the clear
     * button.
     */
    private String keyword = "";
    private boolean editSchedule = false;// 是否为编辑日程

    @Override
    protected void initDone() {
        // Unlike the list screen, a missing "mode" falls back to 0 here instead of closing the
        // screen.
        mode = getIntent().getIntExtra("mode", 0);
        editSchedule = getIntent().getBooleanExtra("editSchedule", false);
        empty = (TextView) findViewById(R.id.empty_tv);
        mListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e0e0e0)));
        mListView.setDividerHeight(1);

        //订单搜索列表适配器
        mAdapter = new DoctorOrdersSearchAdapter(this, this);
        // For example, mode 1 gives identity 1, while mode 0 or 2 gives identity 2.
        mAdapter.setIdentity(mode == 1 ? 1 : 2);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!ClickGuard.isClickAllowed()) {
                    return;
                }
                JSONObject json = mAdapter.getItem(position);
                JSONObject patientJson = json.optJSONObject("patient");
                JSONObject serviceJson = json.optJSONObject("clinicService");
                // A result without a "clinicService" object shows a toast and opens nothing; a
                // missing patient is allowed.
                if (serviceJson == null) {
                    AppUtils.showToast("该服务已删除!");
                    return;
                }
                Intent intent = new Intent(DoctorOrdersSearchActivity.this, DoctorOrdersRelatedActivity.class);
                // A missing "patient" object, or its missing "id", gives 0.
                intent.putExtra("patientId", patientJson == null ? 0 : patientJson.optInt("id"));
                intent.putExtra("mode", mode);
                intent.putExtra("editSchedule", editSchedule); // 是否为编辑日程
                // optInt returns 0 when "id" is missing. No clinicId is sent, so
                // DoctorOrdersRelatedActivity falls back to -1 for it.
                intent.putExtra("serviceId", serviceJson.optInt("id"));
                startActivity(intent);

            }
        });
        keywordEt = (EditText) findViewById(R.id.search_keyword_et);
        keywordEt.setHint("搜索患者昵称、姓名、备注名、手机号");
        keywordEt.clearFocus();
        //关键字输入框
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = keywordEt.getText().toString().trim();
                    // Sending the same keyword again does not reload, but the keyboard is still
                    // hidden; for example, sending "Li" twice only queries once.
                    if (!ValidateUtils.isEmpty(text) && !text.equals(keyword)) {
                        keyword = text;
                        loadData(true);
                    }
                    hideSoftKeyboard();
                }
                // Returning true consumes every editor action, including ones other than send.
                return true;
            }
        });

        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(viewOnClickListener);
        }
    }

    @Override
    protected int getPullViewId() {
        return R.id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return R.layout.act_contacts_search;
    }

    @Override
    protected void loadData(boolean isShowLoading) {
        if (isShowLoading) {
            loading.showLoading(this);
        }

        // AppConfig.selectedIndex is only sent when mode is 1; for any other mode -1 is sent
        // instead.
        ApiRequests.searchOrderList(this, keyword, AppConfig.selectedPosition, mode == 1 ? AppConfig.selectedIndex : -1, new LoginCallback(this) {

            @Override
            public void onSuccess(Response response, JSONObject result) {
                super.onSuccess(response, result);
                // A resCode of 0 means success; any other code, along with resMsg, goes to
                // handleStatus and leaves the list unchanged.
                int resCode = result.optInt("resCode");
                if (resCode == 0) {
                    List<JSONObject> data = new ArrayList<JSONObject>();
                    JSONObject json;
                    JSONArray array = result.optJSONArray("pgResultList");
                    // A reply without "pgResultList" yields an empty list, which clears the
                    // adapter's rows.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            json = array.optJSONObject(i);
                            data.add(json);
                        }
                    }
                    mAdapter.setList(data);
                } else {
                    handleStatus(resCode, result.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs on both success and failure, so the pull indicator stops and the
                // loading view closes either way.
                onRefreshComplete();
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed()) {
                return;
            }
            switch (v.getId()) {
                case R.id.right_tv:
                    finish();
                    break;
                case R.id.search_keyword_clear_iv:
                    // Clearing does not reload, so the earlier results stay on screen; because
                    // keyword becomes empty, sending the old text again will search it again.
                    keywordEt.setText("");
                    keyword = "";
                    keywordEt.clearFocus();
                    hideSoftKeyboard(); //隐藏软键盘
                    break;
            }
        }
    };
}

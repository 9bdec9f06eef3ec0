/*
 * Shows a paged pull-to-refresh list of posts for the clinic in AppConfig.selectedPosition,
 * rendered by UeFindListAdapter. initDone sets up the list and header buttons, then loads page 1.
 * loadData either restarts at page 1 and replaces the rows, or requests the next page and appends;
 * a failed next-page load rolls pageNumber back. The header buttons go back, open the user's own
 * post list, or open the add screen for a result; returning with result code 9 reloads from page
 * 1.
 */
package com.dorvavan.market.activity.news;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.common.module.activity.news.UeFindAddActivity;
import com.dorvavan.common.module.activity.news.UserFindListActivity;
import com.dorvavan.common.module.adpter.UeFindListAdapter;
import com.dorvavan.market.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ApiRequests2;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

public class ClinicFindListActivity extends PullViewBaseActivity {
    private UeFindListAdapter mAdapter = null;

    /**
     * Read from the intent in initDone; -1 when absent.
     */
    private int mode;

    /**
     * All three views share clickListener, attached in initDone.
     */
    private int[] ids = new int[] { R.id.back_iv, R.id.right_tv, R.id.find_add_iv };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickGuard.isClickAllowed()) {
                switch (v.getId()) {
                case R.id.back_iv:
                    finish();
                    break;
                case R.id.right_tv:
                    {
                        Intent intent = new Intent(ClinicFindListActivity.this, UserFindListActivity.class);
                        // AppConfig.selectedIndex is passed as the "creator" extra.
                        intent.putExtra("creator", AppConfig.selectedIndex);
                        intent.putExtra("title", "我的动态");
                        startActivity(intent);
                        break;
                    }
                case R.id.find_add_iv:
                    {
                        Intent intent = new Intent(ClinicFindListActivity.this, UeFindAddActivity.class);
                        // onActivityResult checks only the result code, not this request code 1.
                        startActivityForResult(intent, 1);
                        break;
                    }
                }
            }
        }
    };

    @Override
    protected void initDone() {
        mode = getIntent().getIntExtra("mode", -1);
        empty = (TextView) findViewById(R.id.empty_tv);
        mListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e0e0e0)));
        mListView.setDividerHeight(1);
        mAdapter = new UeFindListAdapter(this, this);
        // Mode 0 maps to adapter mode 2, and any other value, including a missing -1, maps to 1.
        mAdapter.setMode(mode == 0 ? 2 : 1);

        mListView.setAdapter(mAdapter);

        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
        // showLoading true resets pageNumber to 1 for the first fetch.
        loadData(true);
    }

    @Override
    protected int getPullViewId() {
        return R.id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return R.layout.act_clinic_find_list;
    }

    @Override
    protected void loadData(final boolean showLoading) {
        if (showLoading) {
            pageNumber = 1;
        } else {
            pageNumber++;
        }
        ApiRequests2.findShowByClinic(this, pageNumber, AppConfig.selectedPosition, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject json) {
                int resCode = json.optInt("resCode");
                if (resCode == 0) {
                    if (json != null) {
                        // Scroll loading stays on only while the current page is below the total;
                        // on page 3 of 3 it turns off.
                        mPullToRefreshListView.setScrollLoadEnabled(pageNumber < json.optInt("pgTotalPageNum"));
                        JSONArray jsonArray = json.optJSONArray("pgResultList");
                        // A refresh that returns no rows empties the list.
                        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.optJSONObject(i));
                            }
                        }
                        if (showLoading) {
                            mAdapter.setList(list);
                        } else {
                            // An empty page appends nothing.
                            mAdapter.addAll(list);
                        }
                    }
                } else {
                    if (showLoading == false) {
                        // Undoing the increment makes the next scroll retry the same page instead
                        // of skipping it.
                        pageNumber--;
                    }
                    handleStatus(resCode, json.optString("resMsg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                if (showLoading == false) {
                    pageNumber--;
                }
            }

            @Override
            public void onFinish() {
                onRefreshComplete();
                // loading may be null, so it is dismissed only when present.
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning result code 9 triggers a full reload from page 1.
        if (resultCode == 9) {
            loadData(true);
        }
    }
}

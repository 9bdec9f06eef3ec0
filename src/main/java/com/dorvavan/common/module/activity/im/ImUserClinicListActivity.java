/*
 * Lists clinics linked to a user in a paged pull-to-refresh list. initDone reads mode, userId and
 * patientId from the intent, sets up the list with spacer header and footer and a
 * ClinicListAdapter, and starts the first load. loadData resets or advances pageNumber and
 * requests one page through ApiRequests2.findClinicPage. On success it replaces or appends the
 * adapter rows and keeps scroll loading on only while more pages remain.
 */
package com.dorvavan.common.module.activity.im;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.common.module.adpter.ClinicListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests2;
import unnamed.AppResourceIds;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

public class ImUserClinicListActivity extends PullViewBaseActivity {
    protected ClinicListAdapter mAdapter;
    protected int mode;
    protected int patientId;
    protected int userid;

    @Override
    protected void initDone() {
        Intent intent = getIntent();
        // -1 marks a missing extra; mode chooses which filter slot of the request carries userid.
        this.mode = intent.getIntExtra("mode", -1);
        this.userid = intent.getIntExtra("userId", -1);
        this.patientId = intent.getIntExtra("patientId", -1);
        ((TextView) findViewById(AppResourceIds.Id.title_tv)).setText("相关诊所");
        this.mListView.setDivider(new ColorDrawable(AppUtils.getColor(AppResourceIds.Color._e0e0e0)));
        this.mListView.setDividerHeight(1);
        // The spacers are added as not selectable (false), so they take no clicks.
        this.mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
        this.mListView.addFooterView(AppUtils.createSpacer(this), null, false);
        this.mAdapter = new ClinicListAdapter(this, this);
        this.mAdapter.setArrow(true);
        this.mListView.setAdapter(this.mAdapter);
        loadData(true);
        findViewById(AppResourceIds.Id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    ImUserClinicListActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected int getPullViewId() {
        return AppResourceIds.Id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return AppResourceIds.Layout.act_common_title_listview;
    }

    /**
     * A refresh restarts at page 1 and shows the loading dialog, while a scroll load asks for the
     * next page. previousPage lets a failed request roll pageNumber back.
     */
    @Override
    protected void loadData(final boolean refresh) {
        final int previousPage = this.pageNumber;
        if (refresh) {
            this.pageNumber = 1;
            this.loading.showLoading(this);
        } else {
            this.pageNumber++;
        }
        // userid fills the first user slot when mode is 0, the second when mode is 1, and the
        // third on platform 0; unused slots get -1. With mode 1 on platform 0, both the second and
        // third slots carry userid.
        ApiRequests2.findClinicPage(this, -1, -1, null, this.pageNumber, this.mode == 0 ? this.userid : -1, this.mode == 1 ? this.userid : -1, DorvavanApp.APP_PLATFORM == 0 ? this.userid : -1, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject jo) {
                super.onSuccess(response, jo);
                int resCode = jo.optInt("resCode");
                if (resCode == 0) {
                    // For example, after loading page 2 with pgTotalPageNum 3, scroll loading
                    // stays on; after page 3 it turns off.
                    if (ImUserClinicListActivity.this.pageNumber < jo.optInt("pgTotalPageNum")) {
                        ImUserClinicListActivity.this.mPullToRefreshListView.setScrollLoadEnabled(true);
                    } else {
                        ImUserClinicListActivity.this.mPullToRefreshListView.setScrollLoadEnabled(false);
                    }
                    JSONArray ja = jo.optJSONArray("pgResultList");
                    ArrayList<JSONObject> list = new ArrayList<>();
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            list.add(ja.optJSONObject(i));
                        }
                    }
                    // A refresh with an empty or missing pgResultList sets an empty list and
                    // clears the old rows; a scroll load in that case adds nothing.
                    if (refresh) {
                        ImUserClinicListActivity.this.mAdapter.setList(list);
                    } else {
                        ImUserClinicListActivity.this.mAdapter.addAll(list);
                    }
                } else {
                    // Restores the page held before this load so the next load retries the same page.
                    ImUserClinicListActivity.this.pageNumber = previousPage;
                    handleStatus(resCode, jo.optString("resMsg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // A network failure also rolls back, so the next scroll load retries the same
                // page.
                ImUserClinicListActivity.this.pageNumber = previousPage;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, ending the loading dialog and the
                // pull-to-refresh state.
                if (ImUserClinicListActivity.this.loading != null) {
                    ImUserClinicListActivity.this.loading.dismiss();
                }
                ImUserClinicListActivity.this.onRefreshComplete();
            }
        });
    }
}

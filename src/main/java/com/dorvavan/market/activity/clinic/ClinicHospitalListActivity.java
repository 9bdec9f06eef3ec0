/*
 * Lets the user pick a hospital for a clinic and hands it back to the caller. The base class
 * supplies the layout and pull view through getViewResource and getPullViewId, and initDone sets
 * up the list and starts the load. findHospitalList returns cities, each carrying a hospitalList.
 * These are flattened into one list in which every hospital is tagged with its city under "group".
 * Tapping a hospital returns its JSON with RESULT_OK and closes the screen.
 */
package com.dorvavan.market.activity.clinic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.ClinicHospitalListAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

/**
 * 诊所申请医院列表
 */
public class ClinicHospitalListActivity extends PullViewBaseActivity {

    /**
     * Read from the "clinicId" extra with a default of -1. Unlike the doctor list, the value is
     * passed to the request without a check.
     */
    private int clinicId;
    protected DorvavanBaseAdapter<JSONObject> mAdapter = null;

    @Override
    protected void initDone() {
        clinicId = getIntent().getIntExtra("clinicId", -1);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("选择就医地点");

        mListView.setDivider(new ColorDrawable(AppUtils.getColor( R.color._e0e0e0)));
        mListView.setDividerHeight(1);

        // The footer spacer is added as non-selectable so it cannot be tapped as an item.
        mListView.addFooterView(AppUtils.createSpacer(this), null, false);

        mAdapter = new ClinicHospitalListAdapter(this, this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DorvavanBaseAdapter.CusOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter's own callback, so the footer does not
                // offset it.
                JSONObject json = mAdapter.getItem(position);

                Intent intent = new Intent();
                intent.putExtra("hospitalize", json.toString());
                // The caller reads the hospital as a JSON string under "hospitalize".
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A back tap refused by ClickGuard leaves the screen open.
                if (ClickGuard.isClickAllowed()) {
                    finish();
                }
            }
        });
        // The load starts only after mAdapter is created, because the success callback writes to
        // it.
        loadData(true);
    }

    /******************************************************************************
     * <p>Title: getPullViewId</p>
     * <p>Description: 获取下拉刷新的ID </p>
     * @return id
     ******************************************************************************/
    @Override
    protected int getPullViewId() {
        return R.id.common_list_plv;
    }

    /******************************************************************************
     * <p>Title: getViewResource</p>
     * <p>Description: 获取当前的Acitivity的布局资源ID </p>
     * @return Layout Id
     ******************************************************************************/
    @Override
    protected int getViewResource() {
        return R.layout.act_common_title_listview;
    }

    /***************************************
     * 加载数据
     *******************************************/


    @Override
    protected void loadData(boolean isFirst) {
        // The loading dialog is closed in onFinish whatever the outcome.
        loading.showLoading(this);

        ApiRequests.findHospitalList(this, clinicId, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject resJson) {
                super.onSuccess(response, resJson);
                int resCode = resJson.optInt("resCode");
                if (resCode == 0) {
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    JSONArray jsonArray = resJson.optJSONArray("pgResultList");
                    // Example: [{cityName:"A", hospitalList:[h1,h2]}, {cityName:"B",
                    // hospitalList:[h3]}] flattens to [h1, h2, h3]. Here h1 and h2 carry group "A"
                    // and h3 carries group "B".
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            String groupName = json.optString("cityName");

                            JSONArray hospitalArray = json.optJSONArray("hospitalList");
                            if (hospitalArray != null) {
                                for (int j = 0; j < hospitalArray.length(); j++) {
                                    JSONObject hospital = hospitalArray.optJSONObject(j);
                                    try {
                                        // The response object itself is changed, so the JSON
                                        // string later returned on selection also carries "group".
                                        hospital.put("group", groupName);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    list.add(hospital);
                                }
                            }

                        }
                    }

                    // A missing or empty city array, or cities without hospitalList, yield an
                    // empty list that clears the adapter.
                    mAdapter.setList(list);
                } else {
                    handleStatus(resCode, resJson.optString("resMsg"));
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Failure handling is left entirely to the base callback. The dialog is still
                // closed in onFinish.
                super.onFailure(request, e);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loading != null) loading.dismiss();
            }
        });
    }
}

/*
 * Lists the services of the clinic given by the "clinicId" extra and lets the user add, open,
 * modify or delete them. loadData reads the whole list from the clinic detail response and
 * replaces the adapter's rows. Tapping a row opens ServiceEditSupportActivity. A long press offers
 * modify, which opens ServiceEditActivity in edit mode, or delete, which asks for confirmation
 * first. "新建" opens ServiceEditActivity for a new service. Any child screen returning result code
 * 9 triggers a full reload.
 */
package com.dorvavan.market.activity.clinic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.module.activity.PullViewBaseActivity;
import com.dorvavan.market.R;
import com.dorvavan.market.adapter.ServiceListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.ApiRequests2;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.DialogFactory;
import unnamed.LoginCallback;
import unnamed.ResultCallback;

public class ServiceEditListActivity extends PullViewBaseActivity {


    /**
     * Both views share clickListener, which tells them apart by id.
     */
    private int[] ids = {R.id.back_iv, R.id.right_tv};
    private ServiceListAdapter mAdapter;

    private int clinicId;

    @Override
    protected void initDone() {
        clinicId = getIntent().getIntExtra("clinicId", -1);
        // 设置标题
        ((TextView) findViewById(R.id.title_tv)).setText("服务列表");
        TextView rightBtn = (TextView) findViewById(R.id.right_tv);
        rightBtn.setText("新建");
        rightBtn.setVisibility(View.VISIBLE);
        // Assigns the inherited empty-view field.
        empty = (TextView) findViewById(R.id.empty_tv);
        mListView.setDivider(new ColorDrawable(AppUtils.getColor(R.color._e0e0e0))); // set a color
        mListView.setDividerHeight(1); // item divider size
        // The header spacer takes ListView position 0, so both item listeners subtract 1 to get
        // the adapter index. For example, ListView position 1 is adapter item 0.
        mListView.addHeaderView(AppUtils.createSpacer(this), null, false);
        mListView.addFooterView(AppUtils.createSpacer(this), null, false);
        mAdapter = new ServiceListAdapter(this, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickGuard.isClickAllowed()) {
                    final JSONObject item = mAdapter.getItem(position - 1);
                    Intent sintent = new Intent(ServiceEditListActivity.this, ServiceEditSupportActivity.class);
                    sintent.putExtra("clinicId", clinicId);
                    sintent.putExtra("serviceId", item.optInt("id"));
                    sintent.putExtra("serviceName", item.optString("name"));
                    // The request code 1 is not checked on return. Only the result code matters.
                    ServiceEditListActivity.this.startActivityForResult(sintent, 1);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject item = mAdapter.getItem(position - 1);
                onLongClick(item, position - 1);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
        loadData(true);
    }

    private void onLongClick(final JSONObject item, final int position) {
        // The first button is modify and the second is delete. The third label is passed as an
        // empty string.
        final Dialog dialog = DialogFactory.showThreeButtonDialog(this, null, "修改服务", "删除服务", "");
        Button modifyBtn = (Button) dialog.findViewById(R.id.one_btn);
        modifyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    Intent intent = new Intent(ServiceEditListActivity.this, ServiceEditActivity.class);
                    intent.putExtra("clinicId", clinicId);
                    intent.putExtra("serviceId", item.optInt("id"));
                    // Passing the type and name makes ServiceEditActivity open in edit mode, with
                    // the name prefilled and its field enabled.
                    intent.putExtra("serviceType", item.optInt("type"));
                    intent.putExtra("customName", item.optString("name"));
                    ServiceEditListActivity.this.startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
            }
        });
        Button deleteBtn = (Button) dialog.findViewById(R.id.two_btn);
        deleteBtn.setBackgroundResource(R.drawable.btn_bb_backgrund_coner);
        deleteBtn.setTextColor(AppUtils.getColor(R.color._e87373));
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickGuard.isClickAllowed()) {
                    // position is the adapter index. After a successful delete it is used to
                    // remove the row locally without reloading.
                    deleteService(item.optInt("id"), item.optString("name"), position);
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected int getPullViewId() {
        return R.id.common_list_plv;
    }

    @Override
    protected int getViewResource() {
        return R.layout.act_common_title_listview;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ClickGuard.isClickAllowed()) {
                switch (v.getId()) {
                    case R.id.back_iv:
                        finish();
                        break;
                    case R.id.right_tv:
                        Intent intent = new Intent(ServiceEditListActivity.this, ServiceEditActivity.class);
                        intent.putExtra("clinicId", clinicId);
                        ServiceEditListActivity.this.startActivityForResult(intent, 1);
                        break;
                }
            }

        }
    };

    private void deleteService(final int id, String name, final int position) {

        // The confirmation text is the string resource formatted with the service name. The delete
        // request is sent only from the confirm callback.
        DialogFactory.showOkCancelDialog(this, String.format(AppUtils.getString(R.string.str_clinic_service_del), name), "删除", "取消",
                new ResultCallback() {

                    @Override
                    public void onResult(Object... values) {
                        loading.showLoading(ServiceEditListActivity.this);
                        ApiRequests.deleteService(ServiceEditListActivity.this, id, new LoginCallback(ServiceEditListActivity.this) {
                            @Override
                            public void onSuccess(Response response, JSONObject responseInfo) {
                                int resCode = responseInfo.optInt("resCode");
                                if (resCode == 0) {
                                    // The row is removed only when the server returns resCode 0.
                                    mAdapter.delete(position);
                                } else {
                                    handleStatus(resCode, responseInfo.optString("resMsg"));
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                if (loading != null) {
                                    loading.dismiss();
                                }
                            }
                        });
                    }
                }, null);
    }

    @Override
    protected void loadData(boolean isClear) {
        // isClear is not used, and there is no paging. Every call fetches the clinic detail and
        // takes its "serviceList".
        loading.showLoading(this);
        ApiRequests2.findClinicDetail(ServiceEditListActivity.this, clinicId, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject responseInfo) {
                int resCode = responseInfo.optInt("resCode");
                if (resCode == 0) {
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    JSONArray serviceList = responseInfo.optJSONArray("serviceList");
                    if (serviceList != null) {
                        for (int i = 0; i < serviceList.length(); i++) {
                            list.add(serviceList.optJSONObject(i));
                        }
                    }
                    // The rows are replaced even with an empty list, so a clinic with no services
                    // shows none after a reload.
                    mAdapter.setList(list);
                } else {
                    handleStatus(resCode, responseInfo.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onRefreshComplete();
                if (loading != null) {
                    loading.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ServiceEditActivity sets 9 after a successful save, and this reloads the list so the
        // change appears.
        if (resultCode == 9) {
            loadData(true);
        }
    }

}

/*
 * Form for adding or editing one clinic service. It has a service type picked from a server list
 * and a free-text name. The intent extras decide the mode: serviceId -1 means add, and a given
 * serviceType prefills the name and enables its field. loadData fills tList with the service
 * types. showTitleChoose lets the user pick one, which sets serviceType and copies the type name
 * into both fields. The right button saves through submit(), which returns result code 9 and
 * closes the screen on success.
 */
package com.dorvavan.market.activity.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.Response;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.dialog.ServiceTypeChooseDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ClickGuard;
import unnamed.LoginCallback;
import unnamed.ValidateUtils;

public class ServiceEditActivity extends DorvaVanBaseActivity {


    private TextView nameTv;
    private EditText customNameEt;
    /**
     * -1 marks a missing extra. serviceType is treated as unchosen while it is 0 or below.
     */
    private int clinicId = -1, serviceId = -1, serviceType;

    /**
     * tList holds the service types returned by loadData, in server order. The chooser dialog's
     * positions index into it.
     */
    private List<JSONObject> tList = new ArrayList<JSONObject>();

    /**
     * These three views share clickListener, which tells them apart by id.
     */
    private int[] ids = {R.id.back_iv, R.id.right_tv, R.id.cs_choose_type_ll};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_service_edit);
        init();
        loadData(true);
    }

    private void init() {
        Intent intent = getIntent();
        clinicId = intent.getIntExtra("clinicId", -1);
        serviceId = intent.getIntExtra("serviceId", -1);
        serviceType = intent.getIntExtra("serviceType", -1);
        String customName = intent.getStringExtra("customName");

        TextView title = (TextView) findViewById(R.id.title_tv);
        customNameEt = (EditText) findViewById(R.id.cs_custom_name_ev);
        nameTv = (TextView) findViewById(R.id.cs_name_tv);
        if (serviceId == -1) {
            title.setText("添加服务");
        } else {
            title.setText("修改服务");
        }
        // Without a type the name field stays disabled. requestFocus enables it once a type is
        // chosen in the dialog.
        if (serviceType != -1) {
            customNameEt.setText(customName);
            requestFocus(false);
        } else {
            customNameEt.setEnabled(false);
        }
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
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
                        // Saving without a type opens the type chooser instead.
                        if (serviceType <= 0) {
                            showTitleChoose();
                            return;
                        }
                        // 确定，进行添加
                        if (ValidateUtils.isEmpty(customNameEt.getText().toString().trim())) {
                            customNameEt.setError("填写详细服务名称");
                            return;
                        }
                        submit();
                        break;
                    case R.id.cs_choose_type_ll:
                        showTitleChoose();
                        break;
                }
            }
        }
    };

    private void requestFocus(boolean needSIP) {
        customNameEt.setEnabled(true);
        // Puts the cursor after the existing text.
        customNameEt.setSelection(customNameEt.getText().toString().length());
        customNameEt.requestFocus();
        if (needSIP) {
            // The keyboard is shown 100 ms later through osHandler rather than in this call.
            osHandler.sendEmptyMessageDelayed(0, 100);
        }
    }

    private Handler osHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 弹出软键盘
            AppUtils.showKeyboard(ServiceEditActivity.this, customNameEt);
        }
    };

    private void showTitleChoose() {
        // The dialog starts on the index of the current type. getclinicServiceIndex gives 0 when
        // that type is not in tList.
        ServiceTypeChooseDialog dialog = new ServiceTypeChooseDialog(ServiceEditActivity.this, R.style.mDialog, tList, getclinicServiceIndex(serviceType)) {
            String result = null;

            @Override
            protected void init() {
                super.init();
                findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A negative index means no entry was selected, and the dialog only
                        // closes.
                        int code = getCurrentItem();
                        finishActivity();
                        if (code > -1) {
                            JSONObject o = tList.get(code);
                            // serviceType is updated even when the chosen entry has an empty name.
                            // Only a non-empty name is copied into the fields and brings up the
                            // keyboard.
                            serviceType = o.optInt("id");
                            result = o.optString("name");
                            if (!ValidateUtils.isEmpty(result)) {
                                nameTv.setText(result);
                                customNameEt.setText(result);
                                requestFocus(true);
                            }
                        }
                    }
                });
            }

        };
        dialog.show();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // After show(), the dialog window is widened to the full screen width.
        lp.width = DorvavanApp.dm.widthPixels;
        win.setAttributes(lp);
    }

    /**
     * This flag blocks a second save request while one is pending. onFinish clears it, whether the
     * save succeeded or failed.
     */
    private boolean submit = false;

    public void submit() {
        if (!submit) {
            submit = true;
            loading.showLoading(this);
            ApiRequests.saveService(this, clinicId, customNameEt.getText().toString().trim(), serviceType, serviceId, new LoginCallback(this) {
                @Override
                public void onSuccess(Response response, JSONObject responseInfo) {
                    int resCode = responseInfo.optInt("resCode");
                    if (resCode == 0) {
                        // The message says modify when serviceId is positive, and add otherwise.
                        AppUtils.showToast("服务" + (serviceId > 0 ? "修改" : "添加") + "成功！");
                        // Result code 9 is the value ServiceEditListActivity checks before
                        // reloading its list.
                        setResult(9);
                        ServiceEditActivity.this.finish();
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
                    submit = false;
                }
            });

        }

    }

    public int getclinicServiceIndex(int tid) {
        // Returns the first index whose "id" equals tid, otherwise 0. For example, with ids [3, 5,
        // 8], tid 5 gives 1, and tid 7 or an empty list gives 0.
        int result = 0;
        if (tList != null && tList.size() > 0) {
            for (int i = 0; i < tList.size(); i++) {
                if (tid == tList.get(i).optInt("id")) {
                    return i;
                }
            }
        }
        return result;
    }

    @Override
    protected void loadData(boolean isClear) {
        // isClear is not used. Each call appends the returned types to tList instead of replacing
        // them.
        ApiRequests.listServiceTypes(this, new LoginCallback(this) {

            @Override
            public void onSuccess(Response response, JSONObject object) {
                int resCode = object.optInt("resCode");
                if (resCode == 0) {
                    JSONArray serviceList = object.optJSONArray("pgResultList");
                    if (serviceList != null) {
                        for (int i = 0; i < serviceList.length(); i++) {
                            JSONObject item = serviceList.optJSONObject(i);
                            // When a type came in through the intent, its name is shown in nameTv
                            // once the matching entry arrives.
                            if (serviceType > 0) {
                                if (item != null && item.optInt("id") == serviceType) {
                                    nameTv.setText(item.optString("name"));
                                }
                            }
                            tList.add(item);
                        }
                    }
                } else {
                    handleStatus(resCode, object.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}

/*
 * Shows the doctors of one clinic in an expandable list. The clinic id comes from the intent, and
 * findGroupDoctor fills the adapter with the entries in pgResultList. Tapping a child row opens a
 * chat or order with that doctor. A long press on a doctor row, or the right title button, opens
 * ContactsGroupActivity in group mode 3 with request code 1. When a result comes back with code 2,
 * the list is reloaded.
 */
package com.dorvavan.market.activity.clinic;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.squareup.okhttp.Response;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.DorvaVanBaseActivity;
import com.dorvavan.market.activity.record.ContactsGroupActivity;
import com.dorvavan.market.adapter.ClinicDoctorListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiRequests;
import unnamed.AppUtils;
import unnamed.ChatOrderLauncher;
import unnamed.ClickGuard;
import unnamed.LoginCallback;

/**
 * 诊所的拥有的医生列表的列表   findGroupDoctor
 */
public class ClinicDoctorListActivity extends DorvaVanBaseActivity {
    /**
     * Set from the "clinicId" extra. A value of -1 means the extra was absent.
     */
    private int clinicId;
    private ClinicDoctorListAdapter mAdapter;
    private ExpandableListView mExpandableListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_clinic_doctor);
        init();

        loadData(true);
    }

    /*************************************
     * 初始化控件
     ****************************************/

    private int[] ids = new int[]{R.id.back_iv, R.id.right_tv};

    private void init() {

        clinicId = getIntent().getIntExtra("clinicId", -1);
        // The extra's default of -1 marks a launch without a clinic id. The screen then shows a
        // toast and closes.
        if (clinicId == -1) {
            AppUtils.showToast("诊所ID不存在!");
            finish();
            return;
        }
        mExpandableListView = (ExpandableListView) findViewById(R.id.rc_contact_list_exlv);
        mExpandableListView.setDivider(new ColorDrawable(AppUtils.getColor( R.color._e0e0e0)));
        mExpandableListView.setDividerHeight(1);
        mExpandableListView.setFooterDividersEnabled(false);
        mExpandableListView.setHeaderDividersEnabled(false);

        // Both spacers are added as non-selectable. Because the header shifts flat positions by
        // one, the long-press handler reads positions from view tags rather than from position.
        mExpandableListView.addHeaderView(AppUtils.createSpacer(this), null, false);
        mExpandableListView.addFooterView(AppUtils.createSpacer(this), null, false);
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse on group taps.
                return false;
            }
        });
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each child entry nests a "doctor" object, whose id is passed as a string.
                // Example: a doctor id of 42 is passed as "42".
                JSONObject json = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
                JSONObject doctor = json.optJSONObject("doctor");
                ChatOrderLauncher.launch(ClinicDoctorListActivity.this, false, doctor.optInt("id") + "");
                return false;
            }
        });
        mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long presses also reach group rows and the spacers. Only a view containing
                // doctor_item_layout_ll goes on, and its tags are read as Integer group and child
                // positions.
                View contactItemView = view.findViewById(R.id.doctor_item_layout_ll);
                boolean result = false;
                if (contactItemView != null) {
                    int groupPosition = (Integer) contactItemView.getTag();
                    int childPosition = (Integer) view.findViewById(R.id.doctor_item_name_tv).getTag();
                    JSONObject json = (JSONObject) mAdapter.getChild(groupPosition, childPosition);
                    // Opens the group screen to move this entry. It passes the entry's own "id" as
                    // userGroupId and its "groupId", and onActivityResult reloads when the result
                    // code is 2.
                    Intent intent = new Intent(ClinicDoctorListActivity.this, ContactsGroupActivity.class);
                    intent.putExtra("groupMove", true);
                    intent.putExtra("userGroupId", json.optInt("id"));
                    intent.putExtra("groupId", json.optInt("groupId"));
                    intent.putExtra("groupMode", 3);
                    startActivityForResult(intent, 1);
                    // Returning true marks the long press handled; rows without the doctor layout
                    // return false.
                    result = true;
                }
                return result;
            }
        });

        mAdapter = new ClinicDoctorListAdapter(this, this);
        mExpandableListView.setAdapter(mAdapter);
        // The back button and right_tv share clickListener, which switches on the view id.
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setOnClickListener(clickListener);
        }
    }

    /***************************************
     * 加载数据
     *******************************************/


    @Override
    protected void loadData(boolean isFirst) {
        // isFirst is not used. The loading dialog opens on every call and is closed in onFinish
        // whatever the outcome.
        loading.showLoading(this);

        ApiRequests.findGroupDoctor(this, clinicId, new LoginCallback(this) {
            @Override
            public void onSuccess(Response response, JSONObject resJson) {
                super.onSuccess(response, resJson);
                // A resCode of 0 means success. Any other code goes to handleStatus with the
                // server's resMsg.
                int resCode = resJson.optInt("resCode");
                if (resCode == 0) {
                    ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                    JSONArray jsonArray = resJson.optJSONArray("pgResultList");
                    // A missing pgResultList leaves the list empty, so setList clears the adapter.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.optJSONObject(i));
                        }
                    }
                    mAdapter.setList(list);
                } else {
                    handleStatus(resCode, resJson.optString("resMsg"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (loading != null) loading.dismiss();
            }
        });
    }

    /*******************************
     * 监听事件
     **************************************/

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!ClickGuard.isClickAllowed()) return;
            switch (v.getId()) {
                case R.id.back_iv:
                    finish();
                    break;
                case R.id.right_tv:
                    // Opens the same group screen in mode 3 without a move target, using the same
                    // request code.
                    Intent intent = new Intent(ClinicDoctorListActivity.this, ContactsGroupActivity.class);
                    intent.putExtra("groupMode", 3);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 reloads, whatever the request code, so either launch of the group
        // screen can trigger a refresh.
        if (resultCode == 2) {
            loadData(true);
        }
    }

}

/*
 * Once the parent's init is done, a clinic tap opens related orders for that clinic when a
 * patientId is set, otherwise that clinic's chat, and then closes.
 */
package com.dorvavan.market.im;

import android.content.Intent;
import android.view.View;

import com.dorvavan.common.adpter.DorvavanBaseAdapter;
import com.dorvavan.common.module.activity.im.ImUserClinicListActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersRelatedActivity;

import org.json.JSONObject;

import unnamed.ChatOrderLauncher;

public class DoctorImUserClinicListActivity extends ImUserClinicListActivity {
	@Override
	protected void initDone() {
		super.initDone();
		mAdapter.setOnItemClickListener(new DorvavanBaseAdapter.CusOnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				JSONObject clinicObject = mAdapter.getItem(position);
				// -1 means no patient; the assist activity leaves patientId out when curTabIndex
				// is -1 or userId is empty.
				if (patientId != -1) {
					Intent intent = new Intent(DoctorImUserClinicListActivity.this,
							DoctorOrdersRelatedActivity.class);
					intent.putExtra("mode", mode);
					intent.putExtra("clinicId",
							clinicObject.optInt("id"));
					intent.putExtra("patientId", patientId);
					startActivity(intent);
				} else {
					ChatOrderLauncher.launch(DoctorImUserClinicListActivity.this, true,
							clinicObject.optInt("id") + "");
				}
				finish();
			}
		});
	}
}

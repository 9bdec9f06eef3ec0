/*
 * Lets the parent handle a tap on the chat assist screen, then routes it by the tapped view's
 * String tag and finishes. "dossier" opens the record list, "doctor" launches ChatOrderLauncher
 * with AppConfig.selectedIndex, and "clinic" or "order" use the clinic list for the current tab.
 */
package com.dorvavan.market.im;

import android.content.Intent;
import android.view.View;

import com.dorvavan.common.module.activity.im.ImOnClickAssistActivity;
import com.dorvavan.common.module.activity.record.RecordListActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersRelatedActivity;

import org.json.JSONArray;

import unnamed.AppConfig;
import unnamed.CalendarConstants;
import unnamed.ChatOrderLauncher;
import unnamed.ValidateUtils;

public class DoctorImOnClickAssistActivity extends ImOnClickAssistActivity {

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Every view routed here must carry a String tag, because of the cast and the equals
		// calls.
		String tag = (String) view.getTag();

		if (tag.equals("dossier") && !ValidateUtils.isEmpty(userId)) {
			Intent intent = new Intent(DoctorImOnClickAssistActivity.this,
					RecordListActivity.class);
			intent.putExtra("createUser",
					Integer.valueOf(userId));
			// enterMode is 3 on tab 0 and 2 on any other tab.
			intent.putExtra("enterMode",
					curTabIndex==0?3:2);
			startActivity(intent);
		} else if (tag.equals("doctor")) {
			ChatOrderLauncher.launch(this, false, AppConfig.selectedIndex + "");
		} else if (tag.equals("clinic") || tag.equals("order")) {
			JSONArray clinicList = curTabIndex==0?CalendarConstants.firstTabClinics:CalendarConstants.otherTabClinics;
			if (clinicList != null) {
				// With exactly one clinic no choice is needed: "order" opens related orders for
				// userId and "clinic" launches that clinic's chat. Zero or several clinics open
				// the clinic list instead.
				if (clinicList.length() == 1) {
					if (tag.equals("order")) {
						if (!ValidateUtils.isEmpty(userId)) {
							Intent intent = new Intent(
									DoctorImOnClickAssistActivity.this,
									DoctorOrdersRelatedActivity.class);
							intent.putExtra(
									"mode",
									curTabIndex);
							intent.putExtra(
									"patientId",
									Integer.valueOf(userId));
							startActivity(intent);
						}
					} else {
						ChatOrderLauncher
								.launch(this, true, clinicList.optJSONObject(0)
										.optInt("id") + "");
					}
				} else {
					Intent intent = new Intent(DoctorImOnClickAssistActivity.this,
							DoctorImUserClinicListActivity.class);
					intent.putExtra(
							"userId",
							AppConfig.selectedIndex);
					intent.putExtra(
							"mode",
							curTabIndex);
					// DoctorImUserClinicListActivity compares patientId with -1 to choose between
					// related orders and a chat launch.
					if(curTabIndex!=-1 && !ValidateUtils.isEmpty(userId))
						intent.putExtra(
								"patientId",
								Integer.valueOf(userId));
					startActivity(intent);
				}
			}
		}
		// Every path finishes, including unmatched tags.
		finish();
	}
}

/*
 * Adds tap handling to the system message list. Each row's system_item_layout holds a JSON string
 * tag, from which orderId and entype are read. A logged-in user is then sent to the invitation
 * notices or to the order screens.
 */
package com.dorvavan.market.im;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorvavan.common.module.fragment.im.SystemMsgNormalFragment;
import com.dorvavan.market.R;
import com.dorvavan.market.activity.orders.DoctorOrdersDetailActivity;
import com.dorvavan.market.activity.orders.DoctorOrdersListActivity;
import com.dorvavan.market.activity.user.InviteNoticeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LoginChecker;

public class DoctorSystemMsgNormalFragment extends SystemMsgNormalFragment {

	public DoctorSystemMsgNormalFragment() {
	}

	public DoctorSystemMsgNormalFragment(String targetId) {
		super(targetId);
	}

	@Override
	protected void init() {
		super.init();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				View item = view.findViewById(R.id.system_item_layout);
				if(item!=null){
					Object object = item.getTag();
					if (object != null) {
						String data = (String) object;
						JSONObject json = null;
						// A tag that is not valid JSON leaves json null, so the tap is ignored.
						try {
							json = new JSONObject(data);
						} catch (JSONException e) {

						}
						if (json != null) {
							// optLong and optInt give 0 for missing keys, so a missing orderId
							// leads to the order list and a missing entype matches no branch.
							long orderId = json.optLong("orderId");
							int enterType = json.optInt("entype");
							Intent intent = null;
							// entype 1 opens nothing, and neither does any tap from a logged-out
							// user.
							if (enterType != 1 && LoginChecker.isLoggedIn(getActivity())) {
								// Types 2, 21, 3 and 31 all open InviteNoticeActivity in mode 2.
								if (enterType == 2 || enterType == 21 || enterType == 3 || enterType == 31) {
									intent = new Intent();
									intent.setClass(getActivity(), InviteNoticeActivity.class);
									intent.putExtra("mode", 2);
								} else if (enterType == 5) {
									intent = new Intent();
									if (orderId > 0) {
										intent.setClass(getActivity(), DoctorOrdersDetailActivity.class);
										intent.putExtra("orderid", orderId);
										intent.putExtra("mode", 1);
									} else {
										intent.setClass(getActivity(), DoctorOrdersListActivity.class);
										intent.putExtra("mode", 1);
									}
								} else if (enterType == 6) {
									intent = new Intent();
									if (orderId > 0) {
										intent.setClass(getActivity(), DoctorOrdersDetailActivity.class);
										intent.putExtra("orderid", orderId);
										intent.putExtra("mode", 0);
									} else {
										intent.setClass(getActivity(), DoctorOrdersListActivity.class);
										intent.putExtra("mode", 0);
									}
								}
								// Any other entype leaves intent null and starts nothing.
								if (intent != null)
									startActivity(intent);
							}
						}
					}
				}
			}
		});
	}
}

/*
 * Tapping im_add_friend_btn opens ContactsGroupActivity with groupMode 4, groupMove true and
 * userId as friendid, then closes; other ids do nothing, since the parent handler is not called.
 */
package com.dorvavan.market.im;

import android.content.Intent;

import com.dorvavan.market.R;
import com.dorvavan.market.activity.record.ContactsGroupActivity;

public class DoctorImOnClickRightAssistActivity extends DoctorImOnClickAssistActivity {
	@Override
	protected void onIdsClickListener(int id) {
		if (id == R.id.im_add_friend_btn) {
			Intent intent = new Intent(DoctorImOnClickRightAssistActivity.this,
					ContactsGroupActivity.class);
			intent.putExtra("groupMode", 4);
			intent.putExtra("friendid", Integer.valueOf(userId));
			intent.putExtra("groupMove", true);
			startActivity(intent);
			finish();
		}
	}
}

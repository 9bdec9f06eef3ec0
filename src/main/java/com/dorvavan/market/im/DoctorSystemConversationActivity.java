/*
 * Supplies the doctor-side message fragment for system conversations, built with this
 * conversation's targetId.
 */
package com.dorvavan.market.im;

import com.dorvavan.common.module.activity.im.SystemConversationActivity;
import com.dorvavan.common.module.fragment.im.SystemMsgNormalFragment;

public class DoctorSystemConversationActivity extends SystemConversationActivity {
	@Override
	public SystemMsgNormalFragment getSystemMsgNormalFragment() {
		return new DoctorSystemMsgNormalFragment(targetId);
	}
}

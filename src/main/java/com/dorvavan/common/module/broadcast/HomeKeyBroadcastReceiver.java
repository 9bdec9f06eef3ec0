/*
 * Reacts only to the system-dialog close broadcast whose reason extra is homekey, and then sets
 * AppConfig.isSelectedAll to true; every other broadcast is ignored.
 */
package com.dorvavan.common.module.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppConfig;

/**
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS: when the home key sends the app to the background it
 * flags that the gesture lock must be drawn again, which UeGPBaseActivity checks on resume
 * (together with the lock being on and a pattern existing).
 */
public class HomeKeyBroadcastReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both comparisons start from the constant, so a null action or a missing reason simply
		// fails the test instead of throwing.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			AppConfig.isSelectedAll = true;
		}
	}
}

// Stands in for the IM library's ActionTransActivity (outside code that can't be had).
package com.alibaba.mobileim.gingko.plugin.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the "target_intent" extra for a result, and broadcasts the result ("action_callback"
 * with "callback_code" and "callback_data") to the action that asked for it.
 */
public class ActionTransActivity extends Activity {

	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent target = getIntent().getParcelableExtra("target_intent");
		if (target == null) {
			sendResult(RESULT_CANCELED, null);
			return;
		}
		try {
			startActivityForResult(target, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			sendResult(RESULT_CANCELED, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sendResult(resultCode, data);
	}

	private void sendResult(int resultCode, Intent data) {
		Intent callback = new Intent("action_callback");
		callback.putExtra("callback_code", resultCode);
		callback.putExtra("callback_data", data);
		sendBroadcast(callback);
		finish();
	}
}

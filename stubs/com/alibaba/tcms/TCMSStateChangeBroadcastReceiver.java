// Stands in for the push library's TCMSStateChangeBroadcastReceiver (outside code that can't be
// had): hears the push service's state changes.
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TCMSStateChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TCMSStateChange", String.valueOf(intent.getExtras()));
    }
}

// Stands in for the push library's ServiceReceiver (outside code that can't be had): carries the
// push service's answer back to a LocalReceiver.
package com.alibaba.tcms.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class ServiceReceiver extends ResultReceiver {

    private LocalReceiver receiver;

    public ServiceReceiver(Handler handler) {
        super(handler);
    }

    public void a(LocalReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}

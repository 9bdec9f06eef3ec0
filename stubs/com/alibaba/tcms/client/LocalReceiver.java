// Stands in for the push library's LocalReceiver (outside code that can't be had).
package com.alibaba.tcms.client;

import android.os.Bundle;

public abstract class LocalReceiver {

    public abstract void onReceiveResult(int resultCode, Bundle resultData);
}

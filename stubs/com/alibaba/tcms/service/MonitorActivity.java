// Stands in for the push library's MonitorActivity (outside code that can't be had): the push
// service's keep-alive screen, which closes at once.
package com.alibaba.tcms.service;

import android.app.Activity;
import android.os.Bundle;

public class MonitorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

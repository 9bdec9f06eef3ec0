// Stands in for the push library's YWEnvType (outside code that can't be had): the environments and
// where their push servers are. There is no push server here but this machine.
package com.alibaba.tcms.env;

import android.content.Context;

public enum YWEnvType {
    ONLINE, PRE, DAILY, TEST, SANDBOX;

    public String getIpList(Context context) {
        return "127.0.0.1";
    }

    public String getDefaultIp() {
        return "127.0.0.1";
    }

    public String getAllotUrl() {
        return "http://127.0.0.1/allot";
    }
}

// Stands in for the push library's YWEnvManager (outside code that can't be had).
package com.alibaba.tcms.env;

import android.content.Context;

public class YWEnvManager {

    public static YWEnvType getEnv(Context context) {
        return YWEnvType.ONLINE;
    }
}

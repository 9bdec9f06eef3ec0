// Stands in for the push library's EnvManager (outside code that can't be had).
package com.alibaba.tcms.env;

import android.content.Context;

public class EnvManager {

    private static final EnvManager instance = new EnvManager();

    public static EnvManager getInstance() {
        return instance;
    }

    public YWEnvType getEnv(Context context) {
        return YWEnvManager.getEnv(context);
    }
}

// Stands in for the push library's AppCheckUtil (outside code that can't be had).
package com.alibaba.tcms.utils;

import android.content.Context;

public class AppCheckUtil {

    /** true when the push service of that package runs; it runs in this app only. */
    public static boolean isTCMServiceExists(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }
}

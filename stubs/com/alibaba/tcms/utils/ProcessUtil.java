// Stands in for the push library's ProcessUtil (outside code that can't be had).
package com.alibaba.tcms.utils;

import android.content.Context;

import com.alibaba.wxlib.util.SysUtil;

public class ProcessUtil {

    public static String getCurProcessName(Context context) {
        return SysUtil.getCurProcessName(context);
    }

    public static String getMainProcessName(Context context) {
        return context.getApplicationInfo().processName;
    }
}

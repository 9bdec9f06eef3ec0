// Stands in for the IM library's LogHelper (outside code that can't be had).
package com.alibaba.wxlib.log;

import android.util.Log;

public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

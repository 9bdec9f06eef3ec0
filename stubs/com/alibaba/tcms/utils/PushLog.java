// Stands in for the push library's PushLog (outside code that can't be had).
package com.alibaba.tcms.utils;

import android.content.Context;
import android.util.Log;

public class PushLog {

    private static int level = Log.DEBUG;

    public static void initLogLevel(int value) {
        level = value;
    }

    /** Keeps the log for upload; the log here is logcat itself. */
    public static void runLogcat(Context context) {
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}

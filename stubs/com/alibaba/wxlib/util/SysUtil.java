// Stands in for the IM library's SysUtil (outside code that can't be had): process and device
// facts.
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.IMChannel;

public class SysUtil {

    public static Application sApp = (Application) IMChannel.c();
    public static String sSignature;

    public static boolean isDebug() {
        return (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean checkNetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /** The calling frames from depth on, skipping frames whose class starts with skipPrefix. */
    public static String getCallStack(int depth, String skipPrefix) {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (int i = depth; i < trace.length; i++) {
            if (!trace[i].getClassName().startsWith(skipPrefix)) {
                sb.append(trace[i]).append('\n');
            }
        }
        return sb.toString();
    }

    public static String getLogPath() {
        return sApp.getFilesDir().getAbsolutePath() + "/log/";
    }

    /** The push channel number of this app. */
    public static String getPrivateChannelNo() {
        return "0";
    }

    /** How the push channel is shared between apps: 1 = this app only. */
    public static int getShareChannelDomain() {
        return 1;
    }

    /** true when the push service runs inside the named package; it runs in this app only. */
    public static boolean isTcmsServiceExist(String packageName) {
        return sApp.getPackageName().equals(packageName);
    }

    public static String long2HexCatchException(long value) {
        return Long.toHexString(value);
    }
}

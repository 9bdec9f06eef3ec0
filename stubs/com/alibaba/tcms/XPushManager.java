// Stands in for the push library's XPushManager (outside code that can't be had).
package com.alibaba.tcms;

public class XPushManager {

    private static volatile String extraInfo;

    /** Extra info the push channel reports with the device. */
    public static void addExtraInfo(String info) {
        extraInfo = info;
    }
}

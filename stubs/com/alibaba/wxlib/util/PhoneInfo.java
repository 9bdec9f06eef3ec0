// Stands in for the IM library's PhoneInfo (outside code that can't be had): what the device says
// about itself.
package com.alibaba.wxlib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PhoneInfo {

    public static String getOriginalImei(Context context) {
        return "";
    }

    public static String getOriginalImsi(Context context) {
        return "";
    }

    public static String getLocalMacAddress(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCPUInfo() {
        return Build.HARDWARE;
    }

    public static String getSerialNum() {
        return "";
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }
}

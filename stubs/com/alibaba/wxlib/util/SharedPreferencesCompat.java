// Stands in for the IM library's SharedPreferencesCompat (outside code that can't be had).
package com.alibaba.wxlib.util;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}

// Stands in for the IM library's PersistManager (outside code that can't be had): private and
// shared key-value stores over SharedPreferences.
package com.alibaba.wxlib.store;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistManager {

    private static final PersistManager instance = new PersistManager();

    public static PersistManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context, boolean isPublic) {
        return context.getSharedPreferences(isPublic ? "wxlib_public_store" : "wxlib_store", Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context, false).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        prefs(context, false).edit().putString(key, value).apply();
    }

    public String getPublicString(Context context, String key, String defValue) {
        return prefs(context, true).getString(key, defValue);
    }

    public void putPublicString(Context context, String key, String value) {
        prefs(context, true).edit().putString(key, value).apply();
    }
}

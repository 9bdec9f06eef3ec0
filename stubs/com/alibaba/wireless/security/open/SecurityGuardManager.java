// Stands in for the security library's SecurityGuardManager (outside code that can't be had): its
// secure store is SharedPreferences private to the app.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;

public class SecurityGuardManager {

    private static SecurityGuardManager instance;
    private final IDynamicDataStoreComponent store;

    private SecurityGuardManager(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("security_guard_store", Context.MODE_PRIVATE);
        store = new IDynamicDataStoreComponent() {
            @Override
            public void putString(String key, String value) {
                prefs.edit().putString(key, value).apply();
            }

            @Override
            public String getString(String key) {
                return prefs.getString(key, "");
            }

            @Override
            public void putLong(String key, long value) {
                prefs.edit().putLong(key, value).apply();
            }

            @Override
            public long getLong(String key) {
                return prefs.getLong(key, 0);
            }
        };
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager(context.getApplicationContext());
        }
        return instance;
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return store;
    }
}

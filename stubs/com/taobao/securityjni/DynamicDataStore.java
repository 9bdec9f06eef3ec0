// Stands in for the security library's DynamicDataStore (outside code that can't be had): a key
// store kept in memory.
package com.taobao.securityjni;

import java.util.HashMap;
import java.util.Map;

public class DynamicDataStore {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public synchronized void putString(String key, String value) {
        values.put(key, value);
    }

    public synchronized String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public synchronized void putLong(String key, long value) {
        values.put(key, value);
    }

    public synchronized long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Long ? (Long) v : 0;
    }
}

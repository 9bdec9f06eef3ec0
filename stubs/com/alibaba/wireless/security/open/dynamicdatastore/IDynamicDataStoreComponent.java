// Stands in for the security library's IDynamicDataStoreComponent (outside code that can't be had).
package com.alibaba.wireless.security.open.dynamicdatastore;

public interface IDynamicDataStoreComponent {

    void putString(String key, String value);

    String getString(String key);

    void putLong(String key, long value);

    long getLong(String key);
}

// Stands in for the IM library's Volley fork's Cache (outside code that can't be had): a response
// cache. The one-letter names are the fork's.
package com.alibaba.android.volley;

import java.util.Map;

public interface Cache {

    /** A cached response. */
    class a {
        /** The body. */
        public byte[] a;
        /** The ETag. */
        public String b;
        /** The server's date of the response. */
        public long c;
        /** When the entry expires. */
        public long d;
        /** When the entry should be refreshed. */
        public long e;
        /** The response headers. */
        public Map<String, String> f;
    }

    /** The entry of that key, or null. */
    a a(String key);

    void put(String key, a entry);
}

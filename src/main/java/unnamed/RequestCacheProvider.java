/*
 * Hands every caller of getCache the same volley Cache, backed by an android LruCache whose limit
 * is counted in bytes rather than in entries.
 */
package unnamed;

import android.util.LruCache;

import com.alibaba.android.volley.Cache;

/**
 * The cache of the image request queue: responses kept in memory, up to 4 MB of bodies, least
 * recently used dropped first.
 */
public class RequestCacheProvider {

    private static final int MAX_BYTES = 4 * 1024 * 1024;

    private static final Cache cache = new Cache() {
        private final LruCache<String, a> entries = new LruCache<String, a>(MAX_BYTES) {
            @Override
            protected int sizeOf(String key, a entry) {
                // The limit of 4194304 works in bytes only because each entry weighs its array's
                // length here; an entry whose array is null weighs 0 and never pushes others out.
                return entry.a != null ? entry.a.length : 0;
            }
        };

        @Override
        public a a(String key) {
            return entries.get(key);
        }

        @Override
        public void put(String key, a entry) {
            entries.put(key, entry);
        }
    };

    public static Cache getCache() {
        return cache;
    }
}

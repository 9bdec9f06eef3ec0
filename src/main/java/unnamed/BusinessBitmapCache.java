/*
 * Singleton around an LruCache, where a later put with the same id replaces the earlier bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Process-wide in-memory bitmap store keyed by business id.
 */
public class BusinessBitmapCache {

    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static final BusinessBitmapCache INSTANCE = new BusinessBitmapCache();
    /**
     * With the default sizeOf every entry counts as one, so at most 40 bitmaps are kept and the
     * least recently used is evicted first.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
    
    /**
     * Private, so INSTANCE is the only store.
     */
    private BusinessBitmapCache() {
    	
    }
    
    public static BusinessBitmapCache getInstance() {
        return INSTANCE;
    }
    
    /**
     * LruCache throws on a null id or a null bitmap, so both must be set.
     */
    public void putBitmap(String businessId, Bitmap bitmap) {
        cache.put(businessId, bitmap);
    }
    
    public Bitmap getBitmap(String businessId) {
        // Returns null when the id was never stored or has been evicted.
        return cache.get(businessId);
    }

}

/*
 * Keeps decoded bitmaps in a size-bounded in-memory LRU cache for the image loader, keyed by
 * FileUtil.md5 of each url. One shared instance is built on the first getInstance call, and the
 * constructor builds the cache from a CacheConfig and passes this object to MemoryManager. The
 * listener callbacks onGetMemory and onLowMemory report the cache's byte size and empty it.
 * getBitmap, putBitmap and removeBitmap all convert the url the same way, so an entry put under a
 * url is found and removed by that same url.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.utility.MemoryManager;

public class BitmapCache implements ImageLoader.ImageCache, MemoryManager.MemoryManagerListener {

    /**
     * The default part of available memory to use cache Memory.
     */
    private static final int DEFAULTBITMAPPART = 12;
    /**
     * The instance of BitmapCache
     */
    private static BitmapCache instance;

    /**
     * One twelfth of the heap limit, measured in bytes because sizeOf counts bytes; a 96 MB limit
     * gives an 8 MB cache.
     */
    private static final int maxCacheSize = (int) (Runtime.getRuntime
            ().maxMemory() / DEFAULTBITMAPPART);
    /**
     * lruCache
     */
    private LruCache<String, Bitmap> lruCache;

    public BitmapCache(Context context, CacheConfig cacheConfig) {
        setup(context, cacheConfig);
    }

    public static BitmapCache getInstance(Context context, String cacheDirSubName) {
        return initInstance(context, new CacheConfig(cacheDirSubName));
    }

    /**
     * Synchronized so that two threads racing on first use build only one cache; after that, later
     * calls return it and their arguments have no effect.
     */
    private static synchronized BitmapCache initInstance(Context context, CacheConfig cacheConfig) {
        if (null == instance) {
            instance = new BitmapCache(context, cacheConfig);
        }
        return instance;
    }

    private void setup(Context context, CacheConfig cacheConfig) {
        // When the config is disabled, lruCache stays null; lookup then always misses, and put and
        // remove do nothing.
        if (cacheConfig.enabled) {
            lruCache = new LruCache<String, Bitmap>(cacheConfig.maxSize) {

                @SuppressLint("NewApi")
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bitmap.getByteCount exists only from API level 12, so older devices compute
                    // the same byte count from row size times height.
                    if (Build.VERSION.SDK_INT < 12) {
                        return value.getRowBytes() * value.getHeight();
                    } else {
                        return value.getByteCount();
                    }
                }
            };
        }
        MemoryManager.a().a("WxImageCache", this);

    }

    public Bitmap lookup(String cacheKey) {
        if (lruCache != null) {
            Bitmap bitmap = lruCache.get(cacheKey);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public Bitmap getBitmap(String url) {
        String cacheKey = FileUtil.md5(url);
        Bitmap cacheValue = lookup(cacheKey);
        if (null == cacheValue) {
            Logger.d("test1", "bitmap memory cache not hit");
        }
        return cacheValue;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        String cacheKey = FileUtil.md5(url);
        // An entry already stored under the key is kept, not replaced, so a second put for the
        // same url leaves the first bitmap cached; the get also marks that entry as most recently
        // used.
        if (cacheKey != null && bitmap != null && lruCache != null && lruCache.get(cacheKey) == null) {
            lruCache.put(cacheKey, bitmap);
        }
    }

    public void removeBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            String cacheKey = FileUtil.md5(url);
            if (lruCache != null) {
                lruCache.remove(cacheKey);
            }
        }
    }

    @Override
    public synchronized int onGetMemory() {
        // The total of sizeOf over all entries, so a byte count rather than an entry count.
        return lruCache.size();
    }

    @Override
    public synchronized void onLowMemory() {
        lruCache.evictAll();
    }


    public static class CacheConfig {
        /**
         * the max size of cache Memory
         */
        public int maxSize = maxCacheSize;

        public boolean enabled = true;

        private CacheConfig(String dirSubName) {

        }

    }

}

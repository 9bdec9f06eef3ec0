/*
 * Keeps one LRU bitmap cache per type, sized in bytes as a fraction of the maximum heap, plus
 * default head images for users, tribes and group chats that all instances share. getInstance
 * creates each cache on first request, and the constructor registers it with MemoryManager, which
 * reads its size through onGetMemory and empties it through onLowMemory. put and get hold the
 * instance lock, while clearAll and releaseInstances hold the class lock across every existing
 * singleton. The default heads are decoded once under a separate lock, with a double check on
 * volatile fields, and are then handed out as shared bitmaps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.utility.MemoryManager;

/**
 * 图片缓存管理类，按照缓存策略LRU采取应用缓存的方式，并提供默认头像。
 */
public class TypedBitmapCache extends AspectHeadImage implements MemoryManager.MemoryManagerListener {

    //单例模式
    private static TypedBitmapCache typeOneCache = null; // Type为1.
    private static TypedBitmapCache typeTwoCache = null; // Type为2.
    private static TypedBitmapCache typeFourCache = null; // Type为4.
    private static TypedBitmapCache defaultCache = null; // 默认
    /**
     * Set once under lock and read without it, which is why the head bitmap fields are volatile: a
     * reader that sees a non-null value sees a fully built bitmap.
     */
    private static volatile Bitmap defaultHeadBitmap = null;
    private static volatile Bitmap defaultHeadBitmapAlt = null; // 灰度版头像
    private static volatile Bitmap tribeHeadBitmap = null;
    private static volatile Bitmap tribeHeadBitmapAlt = null; // 灰度版头像
    private static volatile Bitmap roomHeadBitmap = null;
    /**
     * Guards only the one-time building of the three default heads. It is separate from the class
     * and instance locks, so building a head never blocks cache reads or writes.
     */
    private static final Object lock = new Object();
    private LruCache<String, Bitmap> cache = null;
    /**
     * For the default cache this is the type of whichever caller created it first, for example 0
     * or 3, and so is its listener name.
     */
    private int cacheId = 0;
    private BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);

    /**
     * maxSize is in bytes because sizeOf measures each bitmap's byte count. An entry larger than
     * maxSize is evicted as soon as it is put, so it is never kept.
     */
    private TypedBitmapCache(int maxSize, int cacheId) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @SuppressLint("NewApi")
            // 按图片占用的字节数计算大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Below API 12, getByteCount is not available, so the size is rowBytes * height.
                // For a 100x100 ARGB_8888 bitmap that gives 400 * 100 = 40000 bytes.
                if (Build.VERSION.SDK_INT < 12)
                    return value.getRowBytes() * value.getHeight();
                else
                    return value.getByteCount();
            }
        };
        // The listener key is built from the constructor argument before this.cacheId is set, so
        // each type registers under its own name, such as "BitmapCache1".
        MemoryManager.getInstance().registerListener("BitmapCache" + cacheId, this);
        this.cacheId = cacheId;
    }

    /**
     * 得到头像管理的对象
     *
     * @param type 缓存类型
     * @return 单例的头像缓存管理类
     */
    public static synchronized TypedBitmapCache getInstance(int type) {
        // Types 1, 2 and 4 each get their own singleton. Every other value, including 0 and 3,
        // shares defaultCache.
        TypedBitmapCache cache = null;
        // Once created, an instance is never replaced, so its budget is fixed from the heap size
        // at first use; only releaseInstances resets them.
        switch (type) {
            case 1:
                if (typeOneCache == null) {
                    // 它返回JVM虚拟机的最大内存.这样我们就可以根据预留的大小来做缓存了.
                    int maxMemory = (int) Runtime.getRuntime().maxMemory() / 32;
                    // With a 64 MB heap the budget is 2097152 bytes, so about fifty 100x100
                    // ARGB_8888 bitmaps of 40000 bytes each fit.
                    typeOneCache = new TypedBitmapCache(maxMemory, type);
                }
                cache = typeOneCache;
                break;
            case 2:
                if (typeTwoCache == null) {
                    int maxMemory = (int) Runtime.getRuntime().maxMemory() / 32;
                    typeTwoCache = new TypedBitmapCache(maxMemory, type);
                }
                cache = typeTwoCache;
                break;
            case 4:
                if (typeFourCache == null) {
                    // Type 4 gets twice the budget of the others, 1/16 of the heap. For a 64 MB
                    // heap that is 4 MB.
                    int maxMemory = (int) Runtime.getRuntime().maxMemory() / 16;
                    typeFourCache = new TypedBitmapCache(maxMemory, type);
                }
                cache = typeFourCache;
                break;
            default:
                if (defaultCache == null) {
                    int maxMemory = (int) Runtime.getRuntime().maxMemory() / 32;
                    defaultCache = new TypedBitmapCache(maxMemory, type);
                }
                cache = defaultCache;
                break;
        }
        return cache;
    }

    /**
     * 清空所有单例中的缓存
     */
    public static synchronized void clearAll() {
        // Each singleton is checked separately because only the types that were actually requested
        // have been created.
        if (typeOneCache != null) {
            // evictAll takes each instance's own lock, nested inside the class lock held here.
            typeOneCache.evictAll();
        }
        if (typeTwoCache != null) {
            typeTwoCache.evictAll();
        }
        if (defaultCache != null) {
            defaultCache.evictAll();
        }
        if (typeFourCache != null) {
            typeFourCache.evictAll();
        }
    }

    /**
     * 将key-value数据结构存储在缓存中（默认缓存策略LRU）
     *
     * @param key   键
     * @param value 值
     */
    public synchronized void put(String key, Bitmap value) {
        // Empty keys and null bitmaps are dropped without any error, so get(key) for them always
        // returns null.
        if (!TextUtils.isEmpty(key) && (value != null)) {
            // Putting an existing key replaces its bitmap and makes it most recently used; older
            // entries may then be evicted to stay within the byte budget.
            cache.put(key, value);
        }
    }

    /**
     * 根据key, 读取缓存获取数据
     *
     * @param key 查找键
     * @return 从缓存中查找到的数据, 找不到为null
     */
    public synchronized Bitmap get(String key) {
        // A hit makes the key most recently used, so heads that are read often outlive those read
        // rarely.
        return TextUtils.isEmpty(key) ? null : cache.get(key);
    }

    /**
     * 清空缓存
     */
    private synchronized void evictAll() {
        cache.evictAll();
    }

    /**
     * 获得默认头像
     *
     * @param isEnable 是否是彩色, 如果传true则为彩色, 传false则灰色
     * @return 默认头像
     */
    public Bitmap getDefaultHeadImage(boolean isEnable) {
        // Both the color and the grayscale bitmaps are checked. The grayscale one is derived from
        // the color one, and it can still be missing after the color one has been set.
        if (defaultHeadBitmap == null || defaultHeadBitmapAlt == null) {
            synchronized (lock) {
                // This is checked a second time under lock so that two threads racing past the
                // outer check decode the resource only once.
                if (defaultHeadBitmap == null) {
                    Bitmap headImage = null;
                    // A resource id of 0 means no custom head image is set, so the drawable looked
                    // up by name is used instead.
                    if (getDefaultHeadImageResId() == 0) {
                        headImage = BitmapFactory.decodeResource(AppContext.getContext().getResources(), ResourceUtils
                                .getResourceId(AppContext.getContext(), "drawable", "aliwx_head_default"));
                    } else {
                        headImage = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                                getDefaultHeadImageResId());
                    }
                    if (headImage != null) {
                        if (isNeedRoundRectHead()) {
                            // Whichever shape the rounding settings choose, the result is what
                            // every later call returns, until the process ends.
                            defaultHeadBitmap = BitmapUtils.roundCornersByRadius(headImage, headImage.getWidth() / 2,
                                    getRoundRectRadius());
                        } else {
                            defaultHeadBitmap = BitmapUtils.toCircle(headImage, headImage.getWidth() / 2);
                        }
                        // The decoded source is recycled after rounding, so the rounded result
                        // must be a new bitmap and not the source itself.
                        headImage.recycle();
                    }
                }
                // This also runs when the color bitmap already existed, so a grayscale copy that
                // was missed earlier is created on a later call. If decoding failed, both stay
                // null and the method returns null.
                if (defaultHeadBitmapAlt == null && defaultHeadBitmap != null) {
                    // 对默认头像做灰度化
                    defaultHeadBitmapAlt = BitmapUtils.toGrayscale(defaultHeadBitmap);
                }
            }
        }
        // The shared static bitmaps are returned as they are, so callers must not recycle or
        // modify them.
        return isEnable ? defaultHeadBitmap : defaultHeadBitmapAlt;
    }

    /**
     * 获得默认部落头像
     *
     * @param isEnable 是否是彩色, 如果传true则为彩色, 传false则灰色
     * @return 默认头像
     */
    public Bitmap getTribeHeadImage(boolean isEnable) {
        // Follows the same double-checked steps as getDefaultHeadImage, but always decodes the
        // fixed tribe drawable and has no custom resource id.
        if (tribeHeadBitmap == null || tribeHeadBitmapAlt == null) {
            synchronized (lock) {
                if (tribeHeadBitmap == null) {
                    Bitmap tribeHeadBitmapOrigin = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                            ResourceUtils.getResourceId(AppContext.getContext(), "drawable", "aliwx_tribe_head_default"));
                    if (tribeHeadBitmapOrigin != null) {
                        if (isNeedRoundRectHead()) {
                            tribeHeadBitmap = BitmapUtils.roundCornersByRadius(tribeHeadBitmapOrigin, tribeHeadBitmapOrigin
                                    .getWidth() / 2, getRoundRectRadius());
                        } else {
                            tribeHeadBitmap = BitmapUtils.toCircle(tribeHeadBitmapOrigin, tribeHeadBitmapOrigin.getWidth() / 2);
                        }
                        // The source is recycled only after the shaped copy has been made from it,
                        // as for the user head.
                        tribeHeadBitmapOrigin.recycle();
                    }
                }
                if (tribeHeadBitmapAlt == null && tribeHeadBitmap != null) {
                    // 对部落默认头像做灰度化
                    tribeHeadBitmapAlt = BitmapUtils.toGrayscale(tribeHeadBitmap);
                }
            }
        }
        // Either variant is null if the drawable could not be decoded; the field stays null, so
        // each later call retries the decode.
        return isEnable ? tribeHeadBitmap : tribeHeadBitmapAlt;
    }

    /**
     * 获得默认的群聊头像
     *
     * @return 默认头像
     */
    public Bitmap getRoomHeadImage() {
        // The group-chat head has no grayscale variant, so only one field is checked.
        if (roomHeadBitmap == null) {
            synchronized (lock) {
                // The second check under lock keeps a racing thread from decoding the room
                // drawable twice.
                if (roomHeadBitmap == null) {
                    Bitmap roomHeadBitmapOrigin = BitmapFactory.decodeResource(AppContext.getContext().getResources(),
                            ResourceUtils.getResourceId(AppContext.getContext(), "drawable", "aliwx_room_head_default"));
                    if (roomHeadBitmapOrigin != null) {
                        if (isNeedRoundRectHead()) {
                            roomHeadBitmap = BitmapUtils.roundCornersByRadius(roomHeadBitmapOrigin,roomHeadBitmapOrigin.getWidth() / 2,getRoundRectRadius());
                        } else {
                            roomHeadBitmap = BitmapUtils.toCircle(roomHeadBitmapOrigin, roomHeadBitmapOrigin.getWidth() / 2);
                        }
                        roomHeadBitmapOrigin.recycle();
                    }
                }
            }
        }
        // The same bitmap serves every caller and state. It is null when decoding failed, and each
        // later call tries again.
        return roomHeadBitmap;
    }

    @Override
    public synchronized int onGetMemory() {
        // Memory usage is reported as cache.size(), which is the sum of sizeOf in bytes.
        if (cache == null) {
            return 0;
        }
        return cache.size();
    }

    @Override
    public synchronized void onLowMemory() {
        if (cache != null) {
            // Only this instance's entries are dropped; the static default heads are not touched
            // and stay in memory.
            cache.evictAll();
        }
    }

    // 清空并释放所有单例
    public static synchronized void releaseInstances() {
        // The caches are emptied before the fields are cleared. Their MemoryManager registrations
        // are left in place, and a later getInstance creates fresh instances.
        TypedBitmapCache.clearAll();
        // A later getInstance for the same type builds a fresh instance with a new budget, which
        // registers under the same listener name as the old one.
        typeOneCache = null;
        typeTwoCache = null;
        defaultCache = null;
        typeFourCache = null;
    }
}

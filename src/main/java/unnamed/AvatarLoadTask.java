/*
 * Loads an avatar bitmap in the background and, when it arrives, puts it into the ImageViews
 * registered for the same source and online flag. If the contact is offline, the bitmap is greyed
 * first. Views are queued through the static registerView, which keys a shared map by the key
 * string with the online boolean appended and tags each view with the bare key. On completion
 * updateViews walks that key's set, skips views whose tag no longer matches the source, applies
 * the bitmap, drops the whole entry, then hands the bitmap to the superclass.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AvatarLoadTask extends BaseBitmapLoadTask {

    /**
     * When set, its current online status replaces the online flag at the moment the bitmap is
     * applied.
     */
    private IYWContactWithOnlineInfo contact = null;

    @Override
    protected void onPostExecute(Bitmap result) {
        updateViews(result);
    }

    /**
     * Shared by all tasks; maps the key with the online flag appended, e.g. "u1" and true give
     * "u1true", to the views waiting for that bitmap.
     */
    private static Map<String, Set<ImageView>> viewsByKey = new HashMap<String, Set<ImageView>>();

    private boolean online = true;

    public AvatarLoadTask(TypedBitmapCache cache, View view, String cacheKey, boolean online,
            int shapeType) {
        super(cache, cacheKey, shapeType);
        this.online = online;
    }

    public AvatarLoadTask(TypedBitmapCache cache, String cacheKey) {
        super(cache, cacheKey);
    }

    public AvatarLoadTask(TypedBitmapCache cache, String cacheKey, int shapeType) {
        super(cache, cacheKey, shapeType);
    }

    public AvatarLoadTask(TypedBitmapCache cache, String cacheKey, IYWContactWithOnlineInfo user,
            int shapeType) {
        super(cache, cacheKey, shapeType);
        this.contact = user;
        // Status 0 counts as online; any other value counts as offline.
        this.online = user.getOnlineStatus() == 0;
    }

    protected void updateViews(Bitmap bitmap) {

        // Uses the same concatenation as registerView, so the online flag given at construction
        // must match the one used at registration or no views are found.
        Set<ImageView> views = viewsByKey.get(source + online);

        if (views != null && bitmap != null) {
            Iterator<ImageView> per = views.iterator();
            while (per.hasNext()) {
                // A recycled view may have been retagged for another source since it registered;
                // such views are left alone and are dropped with the entry below.
                ImageView avatar = per.next();
                // avoid miss updating
                if (avatar.getTag() instanceof String && TextUtils.equals(source, (String) avatar.getTag())) {
                    boolean state = online;
                    if(contact != null) {
                        state = contact.getOnlineStatus() == 0;
                    }
                    if (!state) {
                    	// The greyscale copy is cached under source + "_offline", so later offline
                    	// views for this source reuse it instead of repainting.
                    	Bitmap offline = bitmapCache.get(source + "_offline");
                        if (offline == null) {
                            bitmap = toGrayscale(bitmap);
                            bitmapCache.put(source + "_offline", bitmap);
                        } else {
                            bitmap = offline;
                        }
                    }
					if (avatar instanceof ImageView) {
						avatar.setImageBitmap(bitmap);
					} else {
						avatar.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the set.
                    per.remove();
                    avatar.invalidate();
                }
            }
        }

        // The whole entry goes, including views skipped for a stale tag, so those views are not
        // updated by a later task for this key unless they register again.
        viewsByKey.remove(source + online);

        super.onPostExecute(bitmap);
    }

    /**
     * Returns true only when the view was already waiting under this key; false when it was newly
     * added, including when an empty set is replaced.
     */
    public static boolean registerView(String key, boolean online, ImageView view) {
        // The tag is set before the online suffix is appended, so it holds the bare source that
        // updateViews compares against.
        view.setTag(key);
        boolean result = false;
        key = key + online;
        Set<ImageView> views = viewsByKey.get(key);
        if (views == null || views.isEmpty()) {
            views = new HashSet<ImageView>();
            views.add(view);
            viewsByKey.put(key, views);
        } else {
            if (!views.contains(view)) {
                views.add(view);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Draws the original through a zero-saturation colour matrix onto a new ARGB_8888 bitmap of
     * the same size; returns null for null input or when allocation fails.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap bmpGrayscale = null;
        if (bmpOriginal != null) {
            int width, height;
            height = bmpOriginal.getHeight();
            width = bmpOriginal.getWidth();

            try {
                bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                if (bmpGrayscale == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                return null;
            }

            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);
        }
        return bmpGrayscale;
    }

}

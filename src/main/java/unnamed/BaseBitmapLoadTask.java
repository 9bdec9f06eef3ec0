/*
 * Decodes an image for ImageLoadTask, either from a local file or from downloaded bytes, and
 * returns a Bitmap. Both paths downsample through BitmapDecodeUtils only when resizing is on and
 * both limits are set. Both then run the result through applyShape, and the byte path also runs it
 * through postProcess. A non-null result is put into the TypedBitmapCache under the key passed in.
 * Configuration comes from the constructors and from the chained with* setters, and it must be
 * complete before decoding starts.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;

/**
 * Bitmap decoder for ImageLoadTask. It can downsample to a maximum size, round or circle-crop the
 * result, and store it in the given cache.
 */
public class BaseBitmapLoadTask extends ImageLoadTask<Bitmap> {

    /**
     * When this is null, decoded bitmaps are still returned but never cached.
     */
    protected TypedBitmapCache bitmapCache;

    /**
     * This constructor leaves shapeType at 0, so applyShape returns bitmaps unchanged.
     */
    public BaseBitmapLoadTask(TypedBitmapCache cache, String cacheKey) {
        super(cacheKey);
        this.bitmapCache = cache;

    }

    /**
     * Resizing applies only when this is true and both maxWidth and maxHeight are positive.
     * Otherwise images decode at full resolution.
     */
    private boolean resizeEnabled;

    private int maxHeight;

    private int maxWidth;

    /**
     * A value of 1 rounds the corners and 2 crops to a circle. Any other value, including the
     * default 0, leaves the bitmap as decoded.
     */
    private int shapeType;

    /**
     * Zero selects roundCorners with its own default, and any non-zero value is passed as the
     * corner radius.
     */
    private int roundRadius;

    /**
     * Nothing in this class assigns shapeDivisor or shapeOffset, so they keep 2 and 0. A circle
     * crop therefore gets a radius of half the width.
     */
    private int shapeDivisor = 2;

    private int shapeOffset;

        @Override
    protected Bitmap decodeFromFile(String source, String fileName) {
                return decodeFile(source,fileName);
    }

        /**
         * As with files, the source, not the cacheKey field, becomes the key under which the
         * decoded bytes are cached.
         */
        @Override
    protected Bitmap decodeFromBytes(String source, byte[] buffer) {
                return decodeBytes(source,buffer);
    }

        /**
         * This constructor is the only way to set shapeType, so shaping has to be chosen when the
         * task is created.
         */
        public BaseBitmapLoadTask(TypedBitmapCache cache, String cacheKey, int shapeType) {
        super(cacheKey);
        this.bitmapCache = cache;
        this.shapeType = shapeType;
    }

    /**
     * Through decodeFromFile this parameter receives the source, so the cache entry is keyed by
     * the source rather than by the cacheKey field.
     */
    protected Bitmap decodeFile(String cacheKey, String localFileName) {
        Bitmap result = null;
        // An empty key or an empty file name returns null without touching the disk.
        if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(localFileName)) {
            String path = IMConstants.rootPath + File.separator + localFileName;
            // analyse bitmap
            Bitmap bitmap = null;
            if (TextUtils.isDigitsOnly(source)) {
                try {
                    // A number that does not fit in an int throws NumberFormatException and falls
                    // back to the file path. Any other failure, including running out of memory,
                    // yields null.
                    bitmap = BitmapFactory.decodeResource(AppContext.getResources(), Integer.valueOf(source));
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                    bitmap = BitmapFactory.decodeFile(path);
                }catch (Throwable e) {
                    Logger.e("Throwable", e.getMessage(), e);
                    bitmap = null;
                }
            } else {
            // Sources with this prefix name a drawable, which is looked up by identifier and
            // decoded from the app resources instead of from the file.
            if (source.startsWith("pic_1_")) {
                int id = AppContext.getIdentifier("drawable", source);
                bitmap = BitmapFactory.decodeResource(AppContext.getResources(), id);
            } else if (resizeEnabled && maxWidth > 0 && maxHeight > 0) {
                bitmap = BitmapFactory.decodeFile(path, BitmapDecodeUtils.getSampleOptionsForFile(path, maxWidth,
                        maxHeight));
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }
            }
            // Shaping happens before caching, so the cache holds the shaped bitmap. A null decode
            // passes through applyShape unchanged and leads to a null result.
            bitmap = applyShape(bitmap);
            if (null != bitmap) {
                Logger.i("IMAsyncLoadImageTask", "bitmap isRecycle:" + bitmap.isRecycled());
                // add bitmap into cache
                if (bitmapCache != null) {
                    bitmapCache.put(cacheKey, bitmap);
                }
                result = bitmap;
            }
        }
        return result;
    }

    protected Bitmap decodeBytes(String cacheKey, byte[] buffer) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(cacheKey) && buffer != null) {
            // analyse bitmap
            Bitmap bitmap = null;
            // If getSampleOptionsForBytes cannot parse the bounds it returns null, and
            // decodeByteArray then runs with no options, which is a full-size decode.
            if (resizeEnabled && maxWidth > 0 && maxHeight > 0) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
                        BitmapDecodeUtils.getSampleOptionsForBytes(buffer, maxWidth, maxHeight));
            } else {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
            bitmap = applyShape(bitmap);
            // postProcess sees the already shaped bitmap along with the raw bytes. If it returns
            // null, nothing is cached and the method returns null.
            bitmap = postProcess(bitmap, buffer);
            if (bitmap != null) {
                // add bitmap into cache
                if (bitmapCache != null) {
                    bitmapCache.put(cacheKey, bitmap);
                }

                // The raw downloaded bytes, not the shaped bitmap, are written under
                // localFileName, so a later load finds them on disk.
                FileUtils.saveFile(IMConstants.rootPath, localFileName, buffer);

                Logger.i("IMAsyncLoadImageTask", "bitmap isRecycle:" + bitmap.isRecycled());
                result = bitmap;
            }
        }
        return result;
    }

    /**
     * Type 1 rounds the corners, by roundRadius when it is non-zero. Type 2 crops to a circle.
     * Other types return the input unchanged. The input bitmap is recycled after shaping, so
     * callers must not keep it.
     */
    private Bitmap applyShape(Bitmap bitmap) {
        Logger.d("shape", "shape:" + shapeType);
        if (bitmap != null) {
            Bitmap result = bitmap;
            if (shapeType == 1) {
                if(roundRadius != 0) {
                    result = BitmapUtils.roundCornersByRadius(bitmap, bitmap.getWidth(), (float) roundRadius);
                } else {
                    result = BitmapUtils.roundCorners(bitmap, bitmap.getWidth());
                }
                bitmap.recycle();
                bitmap = result;
            } else if (shapeType == 2) {
                // Uses integer division: a 121 px wide bitmap with divisor 2 gets radius 60.
                result = BitmapUtils.toCircleBitmap(bitmap, (float) (bitmap.getWidth() / shapeDivisor), shapeOffset);
                bitmap.recycle();
                bitmap = result;
            }
        }
        return bitmap;
    }

    /**
     * This hook runs only on the byte path, after shaping. The default returns its input
     * unchanged.
     */
    protected Bitmap postProcess(Bitmap b, byte[] buffer) {
            return b;
    }

    /**
     * These setters return this for chaining. They must be called before the task runs, because
     * decoding reads them on the background thread.
     */
    public BaseBitmapLoadTask withResize(boolean enabled) {
        resizeEnabled = enabled;
        return this;
    }

    public BaseBitmapLoadTask withMaxHeight(int height) {
        maxHeight = height;
        return this;
    }

    public BaseBitmapLoadTask withMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public BaseBitmapLoadTask withRoundRadius(int radius) {
        roundRadius = radius;
        return this;
    }
}

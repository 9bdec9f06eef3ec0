/*
 * Static helpers for image files under the IM library root path: reading a cached bitmap by file
 * name, deriving the older file name from a URL, creating parent directories, and writing a bitmap
 * as JPEG. saveBitmap calls prepareCacheFile first, so opening the output stream does not fail
 * because a directory is missing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image files the IM library keeps under its root path.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /** The cached image of that file name under the root path, or null. */
    public static Bitmap getBitmap(String fileName) {
        // decodeFile gives null when the file is missing or cannot be decoded, which is where the
        // null result comes from.
        return BitmapFactory.decodeFile(IMConstants.rootPath + File.separator + fileName);
    }

    /** The name older versions stored the image of the URL under. */
    public static String getOldFileName(String url) {
        // A null url throws here; equal URLs always give the same name, but different URLs can
        // share a hash and so a name.
        return String.valueOf(url.hashCode());
    }

    /** Makes the directories of the path exist. */
    public static void prepareCacheFile(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Writes the bitmap as a JPEG of the given quality (0-100) to the path. */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        prepareCacheFile(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.w(TAG, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.w(TAG, e);
                }
            }
        }
    }
}

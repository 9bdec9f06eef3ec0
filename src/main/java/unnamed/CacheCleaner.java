/*
 * Keeps one current page in two static fields. onPageStart records its name and start time;
 * onPageEnd logs the elapsed time only if the same page is still current, and then clears it.
 * clean deletes the plain files in the cache folder.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Page analytics (which page was shown and for how long) and the clean-up of the app's file cache
 * (captured and compressed photos) at start and exit.
 */
public class CacheCleaner {

    private static final String TAG = "PageStat";

    private static String currentPage;

    private static long pageStartTime;

    public static void onPageStart(String pageName) {
        currentPage = pageName;
        pageStartTime = System.currentTimeMillis();
        Log.i(TAG, "start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        // A page started at 1000 ms and ended at 3500 ms logs 2500; ending a different page, or
        // one never started, logs 0. A null pageName throws.
        long shownMs = pageName.equals(currentPage) ? System.currentTimeMillis() - pageStartTime : 0;
        Log.i(TAG, "end " + pageName + " " + shownMs + "ms");
        currentPage = null;
    }

    /**
     * Deletes the files in the app's cache folder.
     */
    public static void clean(Context context) {
        // listFiles returns null when the folder is missing or unreadable. Subfolders and their
        // contents are kept, and a failed delete is ignored.
        File[] files = FileCache.getSubDir(FileCache.cacheDirName).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}

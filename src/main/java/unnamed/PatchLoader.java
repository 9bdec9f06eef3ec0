/*
 * Keeps at most one patch class loader in a static field that load replaces and rollback clears.
 * isSupported and load use the same private "patch_dex" directory for optimized dex output, so
 * checking isSupported before load tells whether that directory can be written.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads a downloaded patch package (an apk holding dex code) into a class loader of its own, the
 * current patch; rollback drops it, so that the app's own classes are used again.
 */
public class PatchLoader {

    /**
     * volatile, so a patch swapped on one thread is seen at once by the others.
     */
    private static volatile ClassLoader patchClassLoader;

    /** Whether patches can be loaded here: the app must be able to write its optimized dex. */
    public static boolean isSupported(Context context) {
        // getDir creates the directory when missing, so this checks the directory load will use.
        return context.getDir("patch_dex", Context.MODE_PRIVATE).canWrite();
    }

    /**
     * Loads the patch at path, with parent (the app's class loader when null) as its parent, and
     * makes it the current patch.
     */
    public static PatchResult load(Context context, String path, ClassLoader parent) {
        if (!new File(path).isFile()) {
            return new PatchResult(false, "no patch file at " + path);
        }
        try {
            String optimizedDir = context.getDir("patch_dex", Context.MODE_PRIVATE).getAbsolutePath();
            // No native library path is given, so the patch brings dex code only. A later load
            // replaces the earlier loader.
            patchClassLoader = new DexClassLoader(path, optimizedDir, null,
                    parent != null ? parent : context.getClassLoader());
            return new PatchResult(true, null);
        } catch (RuntimeException e) {
            Logger.w("PatchLoader", e);
            return new PatchResult(false, String.valueOf(e.getMessage()));
        }
    }

    /** Drops the current patch. */
    public static void rollback() {
        patchClassLoader = null;
    }
}

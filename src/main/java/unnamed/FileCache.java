/*
 * Resolves the app's storage folder: under external storage when it is mounted, otherwise under
 * the app's internal files dir. Subfolders are created on demand. saveStream writes an input
 * stream into the down folder, and createNoMediaFile puts a .nomedia marker in a named subfolder.
 * The folder names are public static fields, so reassigning them changes every later path.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import com.dorvavan.common.DorvavanApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileCache {
    public static String appDirName;
    public static String cacheDirName;
    public static String downDirName;

    static {
        FileCache.appDirName = "dorvavan";
        FileCache.cacheDirName = "cache";
        FileCache.downDirName = "down";
    }

    public static File getAppDir() {
        File dir;
        // If external storage is not mounted, the same folder name is used under internal storage
        // instead.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append(File.separator).append(FileCache.appDirName).append(File.separator).toString());
            if(!dir.exists()) {
                dir.mkdirs();
            }

            return dir;
        }

        dir = new File(DorvavanApp.APP_CONTEXT.getFilesDir() + File.separator + FileCache.appDirName);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * strDirName is taken relative to the app folder, which is itself resolved and created on
     * every call.
     */
    public static File getSubDir(String strDirName) {
        File dir = new File(new StringBuilder(String.valueOf(FileCache.getAppDir().getAbsolutePath())).append(File.separator).append(strDirName).append(File.separator).toString());
        if(!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Synchronized on the class, so concurrent saves run one after another. The stream is read to
     * its end in 4096-byte chunks and is not closed here.
     */
    public static synchronized File saveStream(String fileName, InputStream inputstream) {
        File saveDir = FileCache.getSubDir(FileCache.downDirName);
        File downloadedFile = new File(new StringBuilder(String.valueOf(saveDir.getPath())).append(File.separator).append(fileName).toString());
        try {
            if(downloadedFile.exists() == false) {
                downloadedFile.createNewFile();
            }

            // "rwd" writes every chunk's content straight to storage, and the file is emptied
            // first so a shorter stream leaves none of the old file's tail in place.
            RandomAccessFile randomStream = new RandomAccessFile(downloadedFile, "rwd");
            randomStream.setLength(0);
            byte[] streamBuffer = new byte[4096];
            while(true) {
                int read = inputstream.read(streamBuffer);
                if(read == -1) {
                    break;
                }

                randomStream.write(streamBuffer, 0, read);
            }

            randomStream.close();
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.e(FileCache.class.getName(), "writeFile:" + e);
            downloadedFile.delete();
            return downloadedFile;
        }

        Log.i(FileCache.class.getName(), "writeFile:" + fileName);
        return downloadedFile;
    }

    public static void createNoMediaFile(String dirPath) {
        // dirPath is a subfolder name under the app folder, not a full path.
        File dir = getSubDir(dirPath);
        try {
            new File(dir.getAbsoluteFile(), ".nomedia").createNewFile();
        }
        catch(IOException e) {
            // Only IOException is caught. An existing .nomedia file makes createNewFile return
            // false without error.
            Log.i(FileCache.class.getName(), "Can\'t create \".nomedia\" file in application external cache directory");
        }
    }
}

/*
 * Writes a byte array to a file inside a given directory, creating the directory if needed and
 * replacing any file already there. Errors are logged and swallowed, so the caller gets no signal
 * that the write failed.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    static private String tag = FileUtils.class.getSimpleName();

    /**
     * 把文件保存到指定的文件夹中
     * @param filePath 目标文件夹
     * @param fileName 文件名
     * @param fileData 文件内容
     */
    public static void saveFile(String filePath, String fileName, byte[] fileData) {
        // Null or empty data returns at once, before any directory is created or any existing file
        // is deleted.
        if (fileData == null || fileData.length <= 0) {
            return;
        }
        File pathFile = new File(filePath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        File file = new File(filePath, fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(fileData);
            output.flush();
        } catch (FileNotFoundException e) {
            // A failed open or write is logged here and the method still returns normally.
            Logger.w(tag, e);
            e.printStackTrace();
        } catch (IOException e) {
            Logger.w(tag, e);
            e.printStackTrace();
        } finally {
            // The stream stays null when opening failed, so close is only tried on a stream that
            // was actually opened.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

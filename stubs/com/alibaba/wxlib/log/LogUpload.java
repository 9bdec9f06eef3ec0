// Stands in for the IM library's LogUpload (outside code that can't be had): writes the log to a
// file; there is no log server to upload it to.
package com.alibaba.wxlib.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUpload {

    public static void writeFileOfDumpAndLog(String path) {
        FileWriter writer = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            writer = new FileWriter(file, true);
            writer.write("dump at " + System.currentTimeMillis() + "\n");
        } catch (IOException e) {
            Log.w("LogUpload", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.w("LogUpload", e);
                }
            }
        }
    }

    public static void uploadLogFile(String fileName) {
        Log.i("LogUpload", "no log server; kept " + fileName);
    }
}

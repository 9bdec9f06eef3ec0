// Stands in for the push library's LogTrackOperator (outside code that can't be had): zips the push
// log; there is no log server to upload it to.
package com.alibaba.tcms.track.operator;

import android.util.Log;

import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogTrackOperator {

    private static final LogTrackOperator instance = new LogTrackOperator();

    public static LogTrackOperator getInstance() {
        return instance;
    }

    public File getLogFileDir() {
        File dir = new File(SysUtil.getLogPath());
        dir.mkdirs();
        return dir;
    }

    /** Zips the newest maxFiles files of dir into dir/push_log.zip. */
    public void zipFile(File dir, int maxFiles, boolean deleteAfter) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "push_log.zip")));
            int count = 0;
            for (File f : files) {
                if (count >= maxFiles || !f.isFile() || f.getName().endsWith(".zip")) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(f.getName()));
                FileInputStream in = new FileInputStream(f);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    zip.write(buf, 0, n);
                }
                in.close();
                zip.closeEntry();
                count++;
                if (deleteAfter) {
                    f.delete();
                }
            }
            zip.close();
        } catch (IOException e) {
            Log.w("LogTrackOperator", e);
        }
    }

    public void uploadFile() {
        Log.i("LogTrackOperator", "no log server; the zip stays in " + getLogFileDir());
    }
}

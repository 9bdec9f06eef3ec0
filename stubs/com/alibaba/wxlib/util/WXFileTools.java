// Stands in for the IM library's WXFileTools (outside code that can't be had).
package com.alibaba.wxlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WXFileTools {

    public static String bytes2KOrM(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format("%.2fM", bytes / (1024f * 1024f));
        }
        return String.format("%.2fK", bytes / 1024f);
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** A stream over the file, or null when it can't be opened; the caller closes it. */
    public static InputStream readFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeFile(String dir, String fileName, byte[] data) {
        OutputStream out = null;
        try {
            File folder = new File(dir);
            folder.mkdirs();
            out = new FileOutputStream(new File(folder, fileName));
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}

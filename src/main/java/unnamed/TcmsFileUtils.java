/*
 * Byte-level file helpers: writeFile and readFile move whole byte arrays to and from files,
 * isExternalStorageMounted checks the external storage state, and md5 hashes bytes to a lowercase
 * hex string through bytesToHex. Errors are logged with PushLog or dropped rather than thrown, so
 * callers learn of failure only from a null result or not at all.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.tcms.utils.PushLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Process-wide singleton; reached only through getInstance, since the constructor is private.
 */
public class TcmsFileUtils {
    /**
     * The simple class name tags every PushLog warning.
     */
    private static final String TAG = TcmsFileUtils.class.getSimpleName();
    private static final TcmsFileUtils INSTANCE = new TcmsFileUtils();
    /**
     * Lookup table for bytesToHex: index n holds the lowercase hex digit of n.
     */
    private static final char[] HEX_CHARS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    private TcmsFileUtils() {
        
    }
    
    public static TcmsFileUtils getInstance() {
        return INSTANCE;
    }
    
    /**
     * Writes bytes to path/fileName, replacing any existing file. Null or empty bytes are ignored,
     * so no file is created or truncated. Failures are logged and swallowed, so callers cannot
     * tell whether the write succeeded.
     */
    public void writeFile(String path, String fileName, byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        // path names the directory; fileName is joined to it below.
        File file = new File(path);
        if (!file.exists()) {
            // Creates every missing parent directory; if this fails, opening the stream throws
            // FileNotFoundException, which is logged below.
            file.mkdirs();
        }
        file = new File(path, fileName);
        if (file.exists()) {
            // The old file is removed before writing, so a failed write leaves no file rather than
            // the previous contents.
            file.delete();
        }
        // fos starts null so the finally block can tell whether the stream was ever opened.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The whole array goes out in one write call; a failure after the file was opened can
            // leave a partial or empty file behind.
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            // Reached when the directory could not be made or the file cannot be opened for
            // writing.
            PushLog.w(TAG, e);
            e.printStackTrace();
        } catch (IOException e) {
            PushLog.w(TAG, e);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the descriptor even when write or flush throws.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 判断SdCard是否已经装载就绪
     * @return 如果已经装载就绪，返回true，否则返回false
     */
    public boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so read-only media, reported as MEDIA_MOUNTED_READ_ONLY, give
        // false.
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }
    
    /**
     * 读出文件输入流
     */
    public byte[] readFile(String filePath) {
        // Returns null for an empty path, a missing file or any read error; an existing empty file
        // yields a zero-length array.
        byte[] buf = null;
        if (!TextUtils.isEmpty(filePath)) {
            // A path naming a directory passes exists(), then opening it throws and the swallowed
            // exception leaves buf null.
            File file = new File(filePath);
            if (file.exists()) {
                // Both streams stay null until opened, which the null checks in finally rely on.
                InputStream in = null;
                ByteArrayOutputStream out = null;
                try {
                    in = new FileInputStream(file);
                    out = new ByteArrayOutputStream();
                    byte[] cache = new byte[1024];
                    int nRead = 0;
                    // read returns -1 only at end of stream; a 3000-byte file is copied as 1024,
                    // 1024 and 952 bytes.
                    while ((nRead = in.read(cache)) != -1) {
                        out.write(cache, 0, nRead);
                    }
                    // buf is assigned only after the whole file was read, so a read that throws
                    // midway returns null rather than partial bytes.
                    buf = out.toByteArray();
                } catch (Exception ex) {
                } finally {
                    // Each close has its own try, so a failure closing in still lets out be
                    // closed.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return buf;
    }

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two lowercase hex digits, so a 16-byte digest gives 32 characters. A
        // null array throws NullPointerException.
        final StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking strips sign extension; byte -1 (0xFF) gives "ff" rather than a negative
            // index.
            hex.append(HEX_CHARS[(bytes[i] & 0xF0) >>> 4]).append(HEX_CHARS[bytes[i] & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * Returns the lowercase hex MD5 of data, or null if the digest algorithm is unavailable.
     */
    public String md5(byte[] data) {
        String md5 = null;
        InputStream is = null;
        // A null data array throws NullPointerException from the ByteArrayInputStream constructor,
        // which none of the catch clauses below handle.
        try {
            is = new ByteArrayInputStream(data);
            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // ByteArrayInputStream returns -1 at the end, so the loop stops there; an empty array
            // hashes to the MD5 of no input.
            while ((numRead = is.read(buffer)) > 0) {
                complete.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = complete.digest();
            md5 = bytesToHex(md5Bytes);
        } catch (FileNotFoundException e) {
            PushLog.w(TAG, e);
        } catch (IOException e) {
            PushLog.w(TAG, e);
        } catch (NoSuchAlgorithmException e) {
            PushLog.w(TAG, e);
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5;
    }

}

/*
 * Hashes the patch file in 8 KB chunks with MD5, turns the digest into lowercase hex and compares
 * it with the expected value, ignoring case. A missing argument, a missing file or a read error
 * all give false, so a caller only has to check the boolean.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks a downloaded patch against the MD5 its patch info gave.
 */
public class PatchValidator {

    /** True when the file exists and its MD5 (hex, any case) equals md5. */
    public static boolean validate(Context context, String path, String md5) {
        if (md5 == null || md5.length() == 0 || path == null || !new File(path).isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest.digest()) {
                // Each byte gives two hex digits. The mask drops sign extension: byte 0xA3 (-93)
                // shifted gives 0xFFFFFFFA, masked 0xA, giving "a3".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString().equalsIgnoreCase(md5);
        } catch (IOException e) {
            Logger.w("PatchValidator", e);
            return false;
        } catch (NoSuchAlgorithmException e) {
            // MD5 must exist on every Java platform, so its absence is treated as a broken runtime
            // rather than a mismatch.
            throw new IllegalStateException(e);
        } finally {
            // The stream is closed on every path; a failed close is only logged and does not
            // change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.w("PatchValidator", e);
                }
            }
        }
    }
}

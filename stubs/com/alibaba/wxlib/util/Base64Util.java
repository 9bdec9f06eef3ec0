// Stands in for the IM library's Base64Util (outside code that can't be had): long user ids go on
// the wire as they are when plain ASCII, else Base64-encoded.
package com.alibaba.wxlib.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String fetchEcodeLongUserId(String id) {
        if (id == null || isAscii(id)) {
            return id;
        }
        return Base64.encodeToString(id.getBytes(UTF8), Base64.NO_WRAP);
    }

    /** Decodes an id that came Base64-encoded; any other id comes back unchanged. */
    public static String fetchDecodeLongUserId(String id) {
        if (id == null || id.length() < 12 || id.startsWith("cn") || id.startsWith("iwangxin")) {
            return id;
        }
        try {
            String decoded = new String(Base64.decode(id, Base64.DEFAULT), UTF8);
            if (decoded.startsWith("cn") || decoded.startsWith("iwangxin")) {
                return decoded;
            }
        } catch (IllegalArgumentException e) {
            // not Base64
        }
        return id;
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7e || s.charAt(i) < 0x20) {
                return false;
            }
        }
        return true;
    }
}

package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * File names of message files, digests, request signing and the push switches of the IM library.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The file name part of a URL or path (after the last '/' or '\', without the query). A bare
     * name comes back as it is. Local copies of message files are stored under this name.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /** The file name of the URL without its extension. */
    public static String getBaseFileName(String url) {
        String name = getFileName(url);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isGif(String url) {
        return url != null && (getFileName(url).toLowerCase().endsWith(".gif")
                || url.contains("suffix=gif"));
    }

    /** Lowercase hex MD5 of the UTF-8 bytes; "" for null. */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC32 of the file's bytes, in decimal; "" when the file can't be read. */
    public static String getFileCrc(File file) {
        CRC32 crc = new CRC32();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
            return String.valueOf(crc.getValue());
        } catch (IOException e) {
            Logger.w(TAG, e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.w(TAG, e);
                }
            }
        }
    }

    /** A URL from a server reply, trimmed, with "http://" added when it has no scheme. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        return url.contains("://") ? url : "http://" + url;
    }

    /** Whether the URL is a valid one; an invalid one is logged. */
    public static boolean validateUrl(String url) {
        boolean valid = URLUtil.isValidUrl(url);
        if (!valid) {
            Logger.w(TAG, "invalid url:" + url);
        }
        return valid;
    }

    /**
     * Signs the request parameters with the account's uniq token: adds sign_key, timestamp (server
     * time in seconds) and sign = md5 of the parameters (but sign) in key order followed by the
     * token.
     */
    public static Map<String, String> signParams(AccountInfo account, Map<String, String> params) {
        String[] uniqToken = TokenCache.getInstance().getUniqToken(account);
        Map<String, String> signed = new TreeMap<String, String>(params);
        // params signed before (a request sent again with a new token) drop their old sign
        signed.remove("sign");
        signed.put("sign_key", uniqToken[0]);
        signed.put("timestamp", String.valueOf(account.getServerTime() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        signed.put("sign", md5(text.append(uniqToken[1]).toString()));
        return signed;
    }

    /**
     * Reads a file message's transfer info (JSON: ftsip, ftsport, ssession, filesize) into the
     * item.
     */
    public static void applyFileInfo(String content, MessageItem item) {
        try {
            JSONObject json = new JSONObject(content);
            item.setFtsIp(json.optString("ftsip"));
            item.setFtsPort(json.optInt("ftsport"));
            item.setSsession(json.optString("ssession"));
            if (json.has("filesize")) {
                item.setFileSize(json.getInt("filesize"));
            }
        } catch (JSONException e) {
            Logger.w(TAG, e);
        }
    }

    /** The user's push switch (prefs "enable_push", on unless turned off). */
    public static boolean isPushEnabled() {
        return PrefsUtils.getBooleanOrDefault(IMChannel.c(), "enable_push", true);
    }

    /** Whether the app ships the push service. */
    public static boolean hasPushFiles() {
        Context context = IMChannel.c();
        try {
            context.getPackageManager().getServiceInfo(
                    new ComponentName(context, "com.alibaba.tcms.service.TCMSService"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Static get, put and remove wrappers over one private SharedPreferences file, opened once and
 * kept in a static field. Each write opens an editor, changes a single key and hands the editor to
 * SharedPreferencesCompat.apply. The plain getters fall back to 0, false, an empty string or null
 * when the key is absent; the OrDefault variants take the fallback from the caller.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.wxlib.util.SharedPreferencesCompat;

import java.util.HashMap;
import java.util.Set;

public class PrefsUtils {
    public static boolean enabled = true;

    private static final HashMap<String, SharedPreferences> prefsCache = new HashMap();

    private static final String defaultPrefsName = "ywPrefsTools";
    private static SharedPreferences defaultPrefs = null;

    public PrefsUtils() {
    }

    /**
     * The context is used only on the first call, and later calls return the cached file whatever
     * context they pass. Mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences getPrefs(Context context) {
        SharedPreferences sp = null;
        return (sp = defaultPrefs) != null ? sp : (defaultPrefs = context.getSharedPreferences(defaultPrefsName, 0));
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public static long getLong(Context context, String key) {
        // An absent key reads as 0, the same as a stored 0; getLongOrDefault with a distinct
        // default tells the two apart.
        return getLongOrDefault(context, key, 0);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // An empty key or a null value is ignored rather than stored, so clearing a key needs
        // remove.
        if (!TextUtils.isEmpty(key) && value != null) {
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            SharedPreferencesCompat.apply(editor);
        }
    }

    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, "");
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public static int getInt(Context context, String key) {
        return getIntOrDefault(context, key, 0);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(key, defaultValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    public static Set<String> getStringSet(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        // Returns null when the key is absent, unlike getString, which returns an empty string.
        return prefs.getStringSet(key, null);
    }
}

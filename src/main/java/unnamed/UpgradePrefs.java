/*
 * Saves upgrade details from a server JSON object in the "init" preferences file and reads them
 * back as a map. The upgrade version is kept in a separate "upgrade" file.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dorvavan.common.DorvavanApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradePrefs {

    /**
     * 保存升级信息
     */
    public static void saveUpgradeInfo(JSONObject data) {
        if (data == null)
            return;

        SharedPreferences prefs = DorvavanApp.APP_CONTEXT.getSharedPreferences("init", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Missing string fields are stored as empty strings, and a missing upgradeType is stored
        // as 0.
        String latestVersion = data.optString("latestVersion");
        String downloadUrl = data.optString("downloadUrl");
        int upgradeType = data.optInt("upgradeType");
        String versionSize = data.optString("versionSize");

        JSONArray contentArray = data.optJSONArray("updateContent");
        editor.putString("latestVersion", latestVersion);
        editor.putString("downloadUrl", downloadUrl);
        editor.putInt("upgradeType", upgradeType);
        editor.putString("versionSize", versionSize);
        StringBuffer contentBuffer = new StringBuffer();
        if (contentArray != null && contentArray.length() > 0) {
            for (int i = 0; i < contentArray.length(); i++) {
                String content = contentArray.optString(i);
                // Lines are joined with "\n" with no trailing newline: ["a","b","c"] becomes
                // "a\nb\nc". An absent or empty array stores "".
                String br = (i != contentArray.length() - 1) ? "\n" : "";
                contentBuffer.append(content + br);
            }
        }
        editor.putString("updateContent", contentBuffer.toString());
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    /**
     * 获取升级信息
     */
    public static Map<String, Object> getUpgradeInfo() {
        SharedPreferences prefs = DorvavanApp.APP_CONTEXT.getSharedPreferences("init", Activity.MODE_PRIVATE);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("latestVersion", prefs.getString("latestVersion", null));
        map.put("downloadUrl", prefs.getString("downloadUrl", null));
        // Before any save, the string fields come back null and upgradeType comes back -1, which
        // tells "never saved" apart from a saved 0.
        map.put("upgradeType", prefs.getInt("upgradeType", -1));
        map.put("versionSize", prefs.getString("versionSize", null));
        map.put("updateContent", prefs.getString("updateContent", null));
        return map;
    }

    /**
     * 保存升级版本号。
     */
    public static void saveUpgradeVersion(String version) {
        SharedPreferences prefs = DorvavanApp.APP_CONTEXT.getSharedPreferences("upgrade", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("version", version);
        editor.commit();
    }

}

/*
 * Turns the fetched configuration bytes into a PatchInfo. The text is parsed as a JSON object;
 * retcode is always read, and url, md5 and patchver are read only when retcode is 1. parse returns
 * 0 on success and -1 on failure, and getPatchInfo then returns the object it built.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchInfoParser {
    private static final String TAG = PatchInfoParser.class.getSimpleName();

    /**
     * Replaced once JSON parsing succeeds, otherwise kept from an earlier call, so read it only
     * after parse returned 0.
     */
    private PatchInfo patchInfo;

    public PatchInfo getPatchInfo() {
        return patchInfo;
    }

    /**
     * 解析从网络上取下来的配置文件，如果数据正确，则解析成 {@link PatchInfo} 类的对象。
     *
     * @param data 待解析的数据。
     * @return 0 表示解析成功；-1 表示解析失败
     */
    public int parse(byte[] data) {
        int returnValue = -1;
        do {
            if (data == null || data.length <= 0) {
                break;
            }
            String text = new String(data);
            if (TextUtils.isEmpty(text)) {
                break;
            }

            try {
                JSONObject json = new JSONObject(text);
                if (json == null) {
                    Log.e(TAG, "json is empty for parser text:" + text);
                    break;
                } else {
                    // Success
                    patchInfo = new PatchInfo();
                    // A missing or non-integer retcode throws JSONException, as does a missing
                    // url, md5 or patchver when retcode is 1, and parse then returns -1.
                    patchInfo.retCode = json.getInt("retcode");
                    if (patchInfo.retCode == 1) {
                        patchInfo.url = json.getString("url");
                        patchInfo.md5 = json.getString("md5");
                        patchInfo.patchVersion = json.getInt("patchver");
                    }
                    returnValue = 0;
                }
            } catch (JSONException e) {
                Log.e(TAG, "parser json text:" + text + " ----cause error:" + e.getMessage());
                break;
            }
        } while (false);

        return returnValue;
    }
}

/*
 * Handles a JSON result carrying an "extra" object of custom settings. It copies the chosen values
 * into per-account preferences, saves which keys were found, merges the values into
 * ContactManager's extra values and passes them to the callback. Keys come from the constructor's
 * list, or else from the key set saved for the account, or else from every key in the response.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraSettingsCallback extends WxCallbackHandler {
    List<String> keys;
    private AccountSession account;

    public ExtraSettingsCallback(AccountSession account, List<String> keys, IWxCallback callback) {
        super(callback);
        this.keys = keys;
        this.account = account;
        // With no keys given, the key set saved by an earlier parseExtras for this account is
        // reused; if none was saved, keys stays null.
        if (this.keys == null) {
            Set<String> set = PrefsUtils.getStringSet(IMChannel.c(),
                    account.getLid() + "customSettingsKeySet");
            if (set != null) {
                this.keys = new ArrayList<String>(set);
            }
        }
    }

    @Override
    public void onResult(String result) {
        parseExtras(result);
    }

    public void parseExtras(String config) {
        // Bad JSON or a result without an extra object ends here without calling the callback.
        try {
            JSONObject obj = new JSONObject(config);
            if (obj.has("extra")) {
                JSONObject extraObj = obj.getJSONObject("extra");
                // Still no keys, so every key of the extra object is taken.
                if (keys == null) {
                    keys = new ArrayList<String>();
                    Iterator<String> it = extraObj.keys();
                    while (it.hasNext()) {
                        keys.add(it.next());
                    }
                }
                if (keys != null) {
                    Map<String, String> map = new HashMap<String, String>(keys.size());
                    for (String key : keys) {
                        // Absent keys are skipped: for keys [a, b] and extra {a:"1", c:"2"}, only
                        // a is stored and returned.
                        if (extraObj.has(key)) {
                            String value = extraObj.getString(key);
                            PrefsUtils.putString(IMChannel.c(), account.getLid() + key, value);
                            map.put(key, value);
                        }
                    }
                    // Only keys that were found are saved, so a later constructor lookup tracks
                    // just those.
                    Set<String> set = map.keySet();
                    PrefsUtils.putStringSet(IMChannel.c(),
                            account.getLid() + "customSettingsKeySet", set);
                    ContactManager.getInstance().getExtraValues().putAll(map);
                    if (callback != null) {
                        callback.onSuccess(map);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

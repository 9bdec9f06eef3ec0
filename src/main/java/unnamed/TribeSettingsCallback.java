/*
 * Turns a tribe settings reply into TribeEntry objects. onResult parses the text and parse stores
 * each entry in ContactManager's by-id map, collecting it as it goes; the callback then gets the
 * whole list. A reply that is not JSON, or an item lacking tid or not an object, ends in onError
 * with code 11 instead of onSuccess.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tribe message settings of a settings reply
 * ({"tribe":[{"tid":..,"recvFlag":..,"atFlag":..},...]}) into ContactManager and gives the caller
 * the list of TribeEntry.
 */
public class TribeSettingsCallback extends WxCallbackHandler {

    public TribeSettingsCallback(AccountSession session, List<Object> tribeIds, IWxCallback callback) {
        super(callback);
    }

    @Override
    public void onResult(String result) {
        try {
            // Entries parsed before a failing item have already been written to ContactManager
            // when the error is reported, so a partial update can remain.
            List<TribeEntry> entries = parse(new JSONObject(result));
            if (callback != null) {
                callback.onSuccess(entries);
            }
        } catch (JSONException e) {
            Logger.w("TribeSettingsCallback", e);
            onError(11, "");
        }
    }

    static List<TribeEntry> parse(JSONObject reply) throws JSONException {
        List<TribeEntry> entries = new ArrayList<TribeEntry>();
        // A missing or non-array tribe key yields an empty list, and that empty list is still
        // passed to onSuccess.
        JSONArray tribes = reply.optJSONArray("tribe");
        if (tribes != null) {
            for (int i = 0; i < tribes.length(); i++) {
                JSONObject tribe = tribes.getJSONObject(i);
                // tid is required, because getLong throws without it; recvFlag and atFlag default
                // to 0 when absent.
                TribeEntry entry = new TribeEntry(tribe.getLong("tid"), tribe.optInt("recvFlag"),
                        tribe.optInt("atFlag"));
                ContactManager.getInstance().getTribesById().put(entry.tribeId, entry);
                entries.add(entry);
            }
        }
        return entries;
    }
}

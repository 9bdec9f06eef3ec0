/*
 * Turns a settings reply into ContactEntry objects and stores each in ContactManager's map by key
 * before passing the list to the callback. A parse failure becomes error 11.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the "common" settings of a settings reply ({"common":{key:value,...}}) into
 * ContactManager and gives the caller the list of entries.
 */
public class CommonContactRequest extends WxCallbackHandler {

    public CommonContactRequest(AccountSession session, List<String> keys, IWxCallback callback) {
        super(callback);
    }

    @Override
    public void onResult(String result) {
        try {
            // A reply that is not a JSON object throws here, so the callback gets the error
            // instead of a list.
            List<ContactEntry> entries = parse(new JSONObject(result));
            if (callback != null) {
                callback.onSuccess(entries);
            }
        } catch (JSONException e) {
            Logger.w("CommonContactRequest", e);
            onError(11, "");
        }
    }

    /**
     * A missing "common" object gives an empty list. Entries follow the object's key iteration
     * order, and each one replaces any earlier entry with the same key in the manager's map. A key
     * that fails throws after the earlier keys were already stored.
     */
    static List<ContactEntry> parse(JSONObject reply) throws JSONException {
        List<ContactEntry> entries = new ArrayList<ContactEntry>();
        JSONObject common = reply.optJSONObject("common");
        if (common != null) {
            Iterator<String> it = common.keys();
            while (it.hasNext()) {
                String key = it.next();
                ContactEntry entry = new ContactEntry(key, common.getString(key));
                ContactManager.getInstance().getContactsByKey().put(key, entry);
                entries.add(entry);
            }
        }
        return entries;
    }
}

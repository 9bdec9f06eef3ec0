/*
 * Provides the shared helpers for JSON request bodies of tribe calls: single ids and id lists are
 * encoded with Base64Util, and plain string lists are copied into a JSONArray.
 */
package unnamed;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;

import java.util.List;

/**
 * Base of the JSON bodies of tribe requests. User ids travel encoded, as the server expects
 * them.
 */
public abstract class BaseRequestPacker implements JsonPacker {

    protected String encodeUserId(String userId) {
        // Lower-casing before encoding makes ids that differ only in case encode the same way. A
        // null id throws.
        return Base64Util.fetchEcodeLongUserId(userId.toLowerCase());
    }

    protected JSONArray listToJson(List<String> items) {
        JSONArray array = new JSONArray();
        // A null list yields an empty array, not null, and this holds for both list helpers.
        if (items != null) {
            for (String item : items) {
                array.put(item);
            }
        }
        return array;
    }

    protected JSONArray encodeUserIds(List<String> userIds) {
        JSONArray array = new JSONArray();
        if (userIds != null) {
            for (String userId : userIds) {
                array.put(encodeUserId(userId));
            }
        }
        return array;
    }
}

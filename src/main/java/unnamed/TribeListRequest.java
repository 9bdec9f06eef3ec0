/*
 * Packs the JSON body of a tribe-list request from the tribe type and the requested tribe flags,
 * which are sent as a JSON array; unpacking is a no-op that returns 0.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a tribe-list request: the tribe type and the tribe flags asked for.
 */
public class TribeListRequest extends BaseRequestPacker {

    private int tribeType;
    private int[] tribeFlags;

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public void setTribeFlags(int[] tribeFlags) {
        this.tribeFlags = tribeFlags;
    }

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("tribeType", tribeType);
            JSONArray flags = new JSONArray();
            // A null flag array still writes tribeFlag as an empty array, so the key is always
            // present. For flags {1, 2} the value sent is [1,2].
            if (tribeFlags != null) {
                for (int flag : tribeFlags) {
                    flags.put(flag);
                }
            }
            json.put("tribeFlag", flags);
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // Reached only after a logged JSONException, so callers must handle a null body.
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}

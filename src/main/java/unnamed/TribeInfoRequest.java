/*
 * Packs the tid and tribeFlag of the item set through setItem into the JSON body of a tribe-info
 * request; unpacking is a no-op that returns 0.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a tribe-info request: the tribe id and flag of the item asked for.
 */
public class TribeInfoRequest extends BaseRequestPacker {

    private TribeInfoItem item;

    public void setItem(TribeInfoItem item) {
        this.item = item;
    }

    @Override
    public String packData() {
        // setItem must be called before packing, because item is dereferenced with no null check.
        JSONObject json = new JSONObject();
        try {
            json.put("tid", item.getTribeId());
            json.put("tribeFlag", item.getTribeFlag());
            return json.toString();
        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // Reached only after a JSONException has been logged, so the caller gets null instead of a
        // body.
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }
}

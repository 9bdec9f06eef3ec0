/*
 * Packs a single tid into {"tid":N} for a request; unpackData returns 0 without reading the reply.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TidPacker extends BaseRequestPacker {
    private long tid ;

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            // Returns null, not "", if the put fails.
            json.put("tid",tid);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int unpackData(String data) {
        return 0;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }
}

/*
 * Parameters for the recent contact request: page size, a site string and a begin time. Each value
 * is written both to the form map and to the JSON object.
 */
package unnamed;

import org.json.JSONException;

public class RecentContactParams extends RequestParams {
    public void setCount(int count) {
        params.put("count", Integer.toString(count));
        try {
            jsonParams.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * LatestContactRequest passes a comma-joined uid list here, or an empty string.
     */
    public void setSite(String site) {
        params.put("site", site);
        try {
            jsonParams.put("site", site);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map stores the time as text, while the JSON stores it as a number.
     */
    public void setBeginTime(long beginTs) {
        params.put("btime", String.valueOf(beginTs));
        try {
            jsonParams.put("btime", beginTs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

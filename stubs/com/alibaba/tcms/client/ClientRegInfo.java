// Stands in for the push library's ClientRegInfo (outside code that can't be had): an app that
// registered with the push service, written out as JSON.
package com.alibaba.tcms.client;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRegInfo {

    public String appname;
    public String appKey;
    public int clientPriority;
    public int servicePriority;
    public int callCount;
    public boolean disable;
    public long regTime;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("appname", appname);
            json.put("appKey", appKey);
            json.put("clientPriority", clientPriority);
            json.put("servicePriority", servicePriority);
            json.put("callCount", callCount);
            json.put("disable", disable);
            json.put("regTime", regTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}

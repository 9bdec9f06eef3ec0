// Stands in for the push library's CallTcmsParam (outside code that can't be had): a command's
// arguments, read from JSON.
package com.alibaba.tcms.action.param;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTcmsParam {

    public String appKey;
    public String str1;
    public boolean bool1;

    /** The arguments in the JSON text, or null when it is not JSON. */
    public static CallTcmsParam parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            CallTcmsParam param = new CallTcmsParam();
            param.appKey = json.optString("appKey", null);
            param.str1 = json.optString("str1", null);
            param.bool1 = json.optBoolean("bool1");
            return param;
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }
}

// Stands in for the captcha SDK (outside code that can't be had). There is no captcha server, so
// the captcha is a fixed picture-less one whose points anywhere pass.
package com.taobao.omeo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class CaptchaSDK {

    private static final CaptchaSDK instance = new CaptchaSDK();
    private int environment;

    public static CaptchaSDK getInstance() {
        return instance;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    /** {"imgurl":..,"imgid":..,"tag":[key, word]} */
    public JSONObject getCaptcha(String account, String appName, String scene, Map<String, String> extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("imgurl", "");
            json.put("imgid", UUID.randomUUID().toString());
            json.put("tag", new JSONArray().put("").put(""));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** {"message":"SUCCESS.","checkcode":..} */
    public JSONObject checkCaptcha(String account, String appName, String imgId, float x1, float y1, float x2,
                                   float y2, Map<String, String> extra) {
        try {
            JSONObject json = new JSONObject();
            json.put("message", "SUCCESS.");
            json.put("checkcode", imgId);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}

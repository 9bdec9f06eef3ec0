/*
 * Wraps another IWxCallback and turns a batch profile reply into a list of UserProfile objects.
 * onSuccess parses the JSON string in result[0]: for each entry of result.items it copies
 * whichever of nick, userid, taobaoid, icon, mobile and email are present into a new UserProfile,
 * then passes the whole list on. A nonzero code, a JSON error or an empty result are forwarded as
 * errors instead. onError and onProgress are passed straight through when a wrapped callback
 * exists.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是处理批量获取用户信息时的回调
 *
 */
public class ProfileResultCallback implements IWxCallback {
    private IWxCallback callback;

    public ProfileResultCallback(IWxCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        if (result != null && result.length > 0) {
            // result[0] must be a String; any other type makes this cast throw.
            String resultStr = (String) result[0];
            List<UserProfile> resultList = new ArrayList<UserProfile>();
            JSONObject resultJson;
            try {
                resultJson = new JSONObject(resultStr);
                int retCode = resultJson.getInt("code");
                // Reports the server's own code, without a message, and stops.
                if (retCode != 0 && callback != null) {
                    callback.onError(retCode, "");
                    return;
                }
                // Missing result or items objects throw JSONException and are reported below as
                // -1.
                JSONObject resultObj = resultJson.getJSONObject("result").getJSONObject("items");
                if (resultObj != null && resultObj.length() > 0) {
                    // Iterates over the key names of items. Each value is one user's object, and
                    // the key itself is not stored in the profile.
                    JSONArray resultArray = resultObj.names();
                    for (int i = 0; i < resultArray.length(); i++) {
                        String key = resultArray.getString(i);
                        UserProfile profile = new UserProfile();
                        JSONObject userObject = resultObj.getJSONObject(key);
                        if (IMChannel.a_3) {
                            Logger.d("OpenImProfileCallback@profile", "profile json: " + userObject.toString());
                        }
                        // Each field is copied only when present, so absent fields keep the
                        // UserProfile defaults.
                        if (userObject.has("nick")) {
                            profile.nick = userObject.getString("nick");
                        }
                        if (userObject.has("userid")) {
                            profile.userId = userObject.getString("userid");
                        }

                        if (userObject.has("taobaoid")) {
                            profile.taobaoId = userObject.getString("taobaoid");
                        }
                        if (userObject.has("icon")) {
                            profile.avatarUrl = userObject.getString("icon");
                        }
                        if (userObject.has("mobile")) {
                            profile.mobile = userObject.getString("mobile");
                        }
                        if (userObject.has("email")) {
                            profile.email = userObject.getString("email");
                        }
                        resultList.add(profile);
                    }
                }
            } catch (JSONException e) {
                // The whole raw reply is logged together with the parse error.
                Logger.e("OpenImProfileCallback", "parser json:" + resultStr + " cause error:" + e.getMessage());
                if (callback != null) {
                    callback.onError(-1, e.getMessage());
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess(resultList);
            }
        } else {
            // A null or empty result is reported as -1 with an empty message.
            onError(-1, "");
        }
    }

    @Override
    public void onError(int code, String info) {
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }
}

/*
 * Packs a list of action URIs into a JSON object under "action" and hands it to a fresh
 * ActionExecutor as an asynchronous request that wants a result back. A null or empty list returns
 * at once without calling the callback.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionDispatcher {

    public static void launch(Context context, List<String> action, IActionCallback callback) {
        if (action == null || action.size() <= 0) {

            return;
        }
        ActionParams param = new ActionParams();
        param.setAsync(true);
        param.setContext(context);
        param.setReturnResult(true);
        param.setActionUrl(buildActionJson(action));

        ActionExecutor.getInstance().execute(param, callback);
    }

    public static String buildActionJson(List<String> action) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0;i<action.size();i++) {
                jsonArray.put(i,action.get(i));
            }
            jsonObject.put("action", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


}

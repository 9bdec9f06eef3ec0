/*
 * A callback base whose methods do nothing until overridden. HttpUtils.postRequest calls onSuccess
 * or onFailure, then onFinish, and never calls onStart.
 */
package unnamed;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class JsonResponseHandler {

    public void onStart() {

    }

    public void onFailure(Request request, IOException e) {

    }

    public void onSuccess(Response response, JSONObject jsonObject) {

    }

    public void onFinish() {

    }

}

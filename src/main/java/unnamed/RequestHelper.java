/*
 * Sends a gesture password update and shows a loading dialog until the request finishes.
 * ResultCallback.onResult receives 0 when resCode is 0. It receives 1 for any other resCode, after
 * handleStatus gets that code and resMsg, and 2 when the request fails.
 */
package unnamed;

import android.app.Activity;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class RequestHelper {

    /**
     * One helper is shared by every call, so overlapping requests share its loading state.
     */
    private static LoadingDialogHelper manager = new LoadingDialogHelper();

    public static void submitRequest(Activity activity, final int action, String newPassword, final ResultCallback callback) {
        manager.showLoading(activity);
        ApiRequests2.updateGesturePassword(activity, newPassword, action, new LoginCallback(activity) {
            @Override
            public void onSuccess(Response response, JSONObject jsonObject) {
                super.onSuccess(response, jsonObject);
                int errorCode = jsonObject.optInt("resCode");
                if (errorCode == 0) {
                    // A null callback is allowed; the outcome is then dropped.
                    if (callback != null) {
                        callback.onResult(0);
                    }
                } else {
                    String errorMsg = jsonObject.optString("resMsg");
                    handleStatus(errorCode, errorMsg);
                    if (callback != null) {
                        callback.onResult(1);
                    }
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                if (callback != null) {
                    callback.onResult(2);
                }
            }

            @Override
            public void onFinish() {
                // This runs after either outcome, so the dialog is dismissed after a success and
                // after a failure alike.
                super.onFinish();
                if (manager != null) {
                    manager.dismissLoading();
                }
            }
        });
    }

}

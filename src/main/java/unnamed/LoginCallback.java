/*
 * Response handler whose onSuccess does nothing. handleStatus sets AppConfig.debugMode and
 * redirects to login when the status equals AppConfig.errorCodeDefault, and otherwise shows the
 * message as a toast.
 */
package unnamed;

import android.content.Context;

import com.squareup.okhttp.Response;

import org.json.JSONObject;

public class LoginCallback extends JsonResponseHandler {
    private Context context;

    public LoginCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Response response, JSONObject data) {

    }

    public void handleStatus(int status, String message) {
        if (status == AppConfig.errorCodeDefault) {
            AppConfig.debugMode = true;
            LoginChecker.redirectToLogin(context);
        } else {
            AppUtils.showToast(message);
        }
    }
}

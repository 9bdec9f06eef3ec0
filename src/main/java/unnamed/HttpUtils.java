/*
 * Posts a request body to a URL through one shared OkHttpClient and reports the outcome to a
 * JsonResponseHandler. The request runs asynchronously. A network error shows a toast chosen by
 * the error type. Either outcome is then posted to a shared Handler, where the caller's handler
 * gets onSuccess with the parsed JSON object or onFailure, followed in both cases by onFinish.
 */
package unnamed;

import android.os.Handler;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpUtils {

    public static MediaType jpegType = MediaType.parse("image/jpeg");

    public static MediaType pngType = MediaType.parse("image/png");

    /**
     * This Handler is created without a Looper, so results are posted to the thread that first
     * initializes this class.
     */
    static Handler handler = new Handler();

    static OkHttpClient client = new OkHttpClient();

    static {
        // The configured values are passed with TimeUnit.SECONDS, so they are read as seconds.
        client.setConnectTimeout(AppConfig.connectTimeoutMs, TimeUnit.SECONDS);
        client.setWriteTimeout(AppConfig.requestTimeoutMs, TimeUnit.SECONDS);
        client.setReadTimeout(AppConfig.requestTimeoutMs, TimeUnit.SECONDS);
    }

    public static void postRequest(String url, RequestBody parameters, final JsonResponseHandler handler) {
        // A null handler throws here, before any request is sent.
        if (handler == null) {
            throw new NullPointerException("HttpResponseJsonHandler is null");
        }

        final com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(url).post(parameters).build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(final com.squareup.okhttp.Request request, final IOException e) {
                // Only this path shows a toast; an HTTP error status or a body that cannot be read
                // reaches onFailure without one.
                if (e != null) {
                    if ((e instanceof SocketTimeoutException) || (e instanceof ConnectTimeoutException)) {
                        AppUtils.showToast(AppResourceIds.Strings.str_timeout_request);
                    } else if (e instanceof ConnectException) {
                        AppUtils.showToast(AppResourceIds.Strings.str_failed_network);
                    } else {
                        AppUtils.showToast(AppResourceIds.Strings.str_failed_request);
                    }
                }

                // Inside the Runnable, handler is the JsonResponseHandler parameter, which hides
                // the static Handler; that one is reached as HttpUtils.handler.
                HttpUtils.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        handler.onFailure(request, e);
                        handler.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(final com.squareup.okhttp.Response response) {
                JSONObject jsonObject = null;
                try {
                    String responseText = null;
                    // For status codes outside 200–299 the body is not read, so responseText stays
                    // null and the request ends in onFailure.
                    if (response.isSuccessful() && (response.body() != null)) {
                        responseText = response.body().string();
                    }

                    if (!ValidateUtils.isEmpty(responseText)) {
                        JSONTokener jsonParser = new JSONTokener(responseText);
                        // The cast needs a JSON object: a body such as "[1]" yields a JSONArray,
                        // the cast throws, and the request is reported as a failure.
                        jsonObject = (JSONObject) jsonParser.nextValue();
                    }
                } catch (Exception e) {
                    // A parse error leaves jsonObject null; the posted runnable reports onFailure.
                }

                final JSONObject result = jsonObject;

                HttpUtils.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (result != null) {
                            handler.onSuccess(response, result);
                        } else {
                            // The exception passed here is null, so onFailure implementations must
                            // not assume one.
                            handler.onFailure(response.request(), null);
                        }

                        handler.onFinish();
                    }
                });
            }
        });
    }

}

/*
 * Performs HTTP GETs with caller-given headers and reports through an IWxCallback, either
 * buffering the body in memory or streaming it to a file. Both paths share fetch, which writes
 * into whatever stream it is given and tells the callback about failures itself, so callers only
 * see bytes or null, true or false. A wx_web_token header equal to "wrongWebToken", or a 410
 * reply, is reported through onSuccess carrying the code-410 JSON rather than through onError.
 * Callers must therefore inspect success payloads. Progress is reported only when the server
 * states a content length.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP GET of a resource with the web-token headers. A request whose token header holds the
 * placeholder of a missing token ("wrongWebToken"), or that the server answers with 410, tells the
 * callback of the token failure as the code-410 JSON, so that the token request can fetch a new
 * token and try again.
 */
public class WebTokenResourceRequest {

    private static final String TAG = "WebTokenResourceRequest";
    /**
     * This JSON goes to onSuccess, not onError, when the token fails; its code field is what marks
     * the failure.
     */
    private static final String TOKEN_FAILED = "{\"msg\":\"token校验失败\",\"code\":410}";

    private final String url;
    private final String savePath;
    /**
     * May be null. Entries with empty values are skipped rather than sent as blank headers.
     */
    private final Map<String, String> headers;
    private final IWxCallback callback;

    public WebTokenResourceRequest(String url, Map<String, String> headers, IWxCallback callback) {
        this(url, null, headers, callback);
    }

    public WebTokenResourceRequest(String url, String savePath, Map<String, String> headers,
                                   IWxCallback callback) {
        this.url = url;
        this.savePath = savePath;
        this.headers = headers;
        this.callback = callback;
    }

    /** Fetches a JSON reply and passes it to the callback; returns its bytes, or null. */
    public byte[] execute() {
        byte[] bytes = requestResource();
        if (bytes != null && callback != null) {
            // Decodes with the platform's default charset. On failure no success call is made, and
            // fetch has already reported the error.
            callback.onSuccess(new String(bytes));
        }
        return bytes;
    }

    /** Fetches the resource; returns its bytes, or null on failure (told to the callback). */
    public byte[] requestResource() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer is discarded on failure, so a partly read body is never returned.
        return fetch(out) ? out.toByteArray() : null;
    }

    /** Fetches the resource into the save path; true when it was saved whole. */
    public boolean requestBigResource() {
        // Uses savePath from the four-argument constructor. The two-argument constructor leaves it
        // null, so only requestResource and execute suit that form.
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            // The result of mkdirs is ignored. If the folder can't be made, opening the stream
            // below fails and is reported as error 11.
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean saved = fetch(out);
            if (!saved) {
                // Removes the partial file so a failed download does not leave a truncated copy at
                // the save path.
                file.delete();
            }
            return saved;
        } catch (IOException e) {
            Logger.w(TAG, e);
            if (callback != null) {
                callback.onError(11, e.getMessage());
            }
            return false;
        } finally {
            close(out);
        }
    }

    private boolean fetch(OutputStream out) {
        // Checked before any connection is opened, so a request with this token value makes no
        // network round trip.
        if (headers != null && "wrongWebToken".equals(headers.get("wx_web_token"))) {
            tokenFailed();
            return false;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits up to 15 s and each read up to 30 s. A timeout surfaces as an
            // IOException and so as error 11.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (!TextUtils.isEmpty(header.getValue())) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // The request is sent here, so every header must already be set.
            int code = conn.getResponseCode();
            // 410 is handled like the local token check above: it is reported through onSuccess
            // with the code-410 JSON.
            if (code == 410) {
                tokenFailed();
                return false;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                if (callback != null) {
                    callback.onError(code, conn.getResponseMessage());
                }
                return false;
            }
            // The length is -1 when unknown, which turns progress reporting off for this download.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (total > 0 && callback != null) {
                    // The product is computed as a long before the cast; for example, 50 of 200
                    // bytes gives 5000 / 200 = 25. An int product could overflow on large bodies.
                    callback.onProgress((int) (read * 100 / total));
                }
            }
            return true;
        } catch (IOException e) {
            Logger.w(TAG, e);
            if (callback != null) {
                callback.onError(11, e.getMessage());
            }
            return false;
        } finally {
            // Closes only the input stream and the connection. The output stream belongs to the
            // caller of fetch.
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void tokenFailed() {
        if (callback != null) {
            callback.onSuccess(TOKEN_FAILED);
        }
    }

    /**
     * Close failures are only logged, so cleanup never changes a result that has already been
     * decided.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.w(TAG, e);
            }
        }
    }
}

/*
 * performRequest loops until it returns or throws: each turn asks the stack once, and only an
 * IOException before any answer sends control to attemptRetry, which either throws or lets the
 * loop go round again with the policy's updated timeout. Auth failures and errors while reading an
 * answer are wrapped and thrown at once, with no retry.
 */
package unnamed;

import com.alibaba.android.volley.AuthFailureError;
import com.alibaba.android.volley.Network;
import com.alibaba.android.volley.Request;
import com.alibaba.android.volley.RetryPolicy;
import com.alibaba.android.volley.VolleyError;
import com.alibaba.android.volley.toolbox.HttpStack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The queue's network: performs a request on the HTTP stack and gives back its status, body and
 * headers. A 304 answer is marked as coming from the cache; any other status outside 2xx fails
 * the request. An attempt that gets no answer at all is retried as the request's retry policy
 * allows.
 */
public class StackNetwork implements Network {

    private final HttpStack stack;

    public StackNetwork(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            HttpResponse response;
            try {
                // The empty map adds no headers beyond the request's own.
                response = stack.performRequest(request, new HashMap<String, String>());
            } catch (IOException e) {
                // No answer came (a timeout, a refused or dropped connection): the request's
                // retry policy decides whether to try again.
                attemptRetry(request, new VolleyError(e));
                continue;
            } catch (AuthFailureError e) {
                throw new VolleyError(e);
            }
            try {
                int status = response.getStatusLine().getStatusCode();
                Map<String, String> headers = new HashMap<String, String>();
                // Headers go into a map keyed by name, so a repeated header keeps only its last
                // value.
                for (Header header : response.getAllHeaders()) {
                    headers.put(header.getName(), header.getValue());
                }
                if (status == HttpStatus.SC_NOT_MODIFIED) {
                    // A 304 carries no body here: the data passed is null.
                    return new NetworkResponse(status, null, headers, true);
                }
                HttpEntity entity = response.getEntity();
                // The body is read before the status check, so a 404 answer has its entity
                // consumed and then fails with "HTTP 404 for " plus the URL; a 204 without an
                // entity gives an empty array, not null.
                byte[] body = entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
                if (status < 200 || status > 299) {
                    throw new VolleyError("HTTP " + status + " for " + request.getUrl());
                }
                return new NetworkResponse(status, body, headers, false);
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }

    /** Throws the error when the request has no retry policy or no retries left. */
    private static void attemptRetry(Request<?> request, VolleyError error) throws VolleyError {
        RetryPolicy policy = request.getRetryPolicy();
        if (policy == null) {
            throw error;
        }
        // retry throws once the policy gives up, which ends the loop; otherwise control returns
        // and the request is sent again.
        policy.retry(error);
        // The marker records the timeout the next attempt will use.
        request.addMarker("retry [timeout=" + policy.getCurrentTimeout() + "]");
    }
}

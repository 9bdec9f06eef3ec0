// Stands in for the IM library's Volley fork's Request (outside code that can't be had): one HTTP
// request and how its answer is parsed and delivered. The one-letter names are the fork's.
package com.alibaba.android.volley;

import android.net.TrafficStats;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

import unnamed.NetworkResponse;

public abstract class Request<T> {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy;
    private volatile boolean canceled;
    private volatile boolean delivered;

    /**
     * Volley's own constructor also installs a DefaultRetryPolicy; this stub leaves the policy
     * null, so s() falls back to 2500 ms.
     */
    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** The HTTP method: 0 GET, 1 POST, 2 PUT, 3 DELETE. */
    public int a() {
        return method;
    }

    /** The URL. */
    public String c() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getCacheKey() {
        return url;
    }

    public int getTrafficStatsTag() {
        // Volley hashes only the URL's host for this tag; this stub hashes the whole URL.
        return url == null ? 0 : url.hashCode();
    }

    public void a(RetryPolicy policy) {
        retryPolicy = policy;
    }

    /** How failed attempts are retried; null: they are not. */
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** The timeout of the next attempt, in milliseconds. */
    public int s() {
        return retryPolicy == null ? 2500 : retryPolicy.getCurrentTimeout();
    }

    /** Extra request headers. */
    public Map<String, String> h() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** The content type of the post body. */
    public String k() {
        return o();
    }

    /** The post body, or null. */
    public byte[] l() throws AuthFailureError {
        return p();
    }

    /** The content type of the body. */
    public String o() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The body, or null. */
    public byte[] p() throws AuthFailureError {
        return null;
    }

    public Priority r() {
        return Priority.NORMAL;
    }

    public boolean shouldCache() {
        return true;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void addMarker(String tag) {
        Log.v("Volley", tag + " " + url);
    }

    public void finish(String tag) {
        // Volley's finish also removes the request from its queue; here it only logs.
        addMarker(tag);
    }

    public void markDelivered() {
        delivered = true;
    }

    public boolean hasHadResponseDelivered() {
        return delivered;
    }

    public Response<T> parseNetworkResponse(NetworkResponse response) {
        return a(response);
    }

    public VolleyError parseNetworkError(VolleyError error) {
        return error;
    }

    /** Parses the answer. */
    protected abstract Response<T> a(NetworkResponse response);

    /** Delivers a parsed answer. */
    protected abstract void a(T response);

    /** Delivers an error. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}

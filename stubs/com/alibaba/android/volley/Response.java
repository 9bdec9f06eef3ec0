// Stands in for the IM library's Volley fork's Response (outside code that can't be had): a parsed
// result or an error.
package com.alibaba.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /**
     * Volley's Response also has an intermediate flag; this stub has none.
     */
    public final T result;
    public final Cache.a cacheEntry;
    public final VolleyError error;

    private Response(T result, Cache.a cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    /** A successful response. */
    public static <T> Response<T> a(T result, Cache.a cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    /** A failed response. */
    public static <T> Response<T> a(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}

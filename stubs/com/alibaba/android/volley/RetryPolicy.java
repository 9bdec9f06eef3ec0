// Stands in for the IM library's Volley fork's RetryPolicy (outside code that can't be had).
package com.alibaba.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}

// Stands in for the IM library's Volley fork's VolleyError (outside code that can't be had).
package com.alibaba.android.volley;

public class VolleyError extends Exception {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}

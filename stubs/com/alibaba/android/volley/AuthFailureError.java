// Stands in for the IM library's Volley fork's AuthFailureError (outside code that can't be had).
package com.alibaba.android.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}

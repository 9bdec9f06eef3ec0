// Stands in for the IM library's Volley fork's ParseError (outside code that can't be had).
package com.alibaba.android.volley;

public class ParseError extends VolleyError {

    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}

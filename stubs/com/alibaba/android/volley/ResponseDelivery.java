// Stands in for the IM library's Volley fork's ResponseDelivery (outside code that can't be had).
package com.alibaba.android.volley;

public interface ResponseDelivery {

    void postResponse(Request<?> request, Response<?> response);

    void postError(Request<?> request, VolleyError error);
}

// Stands in for the IM library's Volley fork's Network (outside code that can't be had).
package com.alibaba.android.volley;

import unnamed.HttpResponse2;

public interface Network {

    HttpResponse2 performRequest(Request<?> request) throws VolleyError;
}

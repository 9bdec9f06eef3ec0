// Stands in for the IM library's Volley fork's Network (outside code that can't be had).
package com.alibaba.android.volley;

import unnamed.NetworkResponse;

public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}

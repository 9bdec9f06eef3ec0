// Stands in for the IM library's Volley fork's HttpStack (outside code that can't be had).
package com.alibaba.android.volley.toolbox;

import com.alibaba.android.volley.AuthFailureError;
import com.alibaba.android.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {

    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}

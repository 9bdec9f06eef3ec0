// Stands in for the IM library's HttpRequestGet (outside code that can't be had): a plain GET.
package com.alibaba.wxlib.util.http;

import com.alibaba.wxlib.util.IWxCallback;

import java.util.Map;

public class HttpRequestGet extends HttpRequest {

    public HttpRequestGet(String url, Map<String, String> params, IWxCallback callback) {
        this.url = url;
        this.params = params;
        this.jsonInterpret = callback;
    }

    public HttpRequestGet(String url, String timeTag, Map<String, String> params, IWxCallback callback) {
        this(url, params, callback);
    }

    public HttpRequestGet(String url, IWxCallback callback) {
        this(url, null, callback);
    }

    public HttpRequestGet(String url) {
        this(url, null, null);
    }

    private String address() {
        String query = encode(params);
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /** Fetches the URL and hands the answer to the callback as text. */
    @Override
    public byte[] execute() {
        byte[] result = send("GET", address(), null, null);
        answer(result);
        return result;
    }

    /** Fetches the URL and hands the answer to the callback as bytes. */
    public byte[] requestResource() {
        byte[] result = send("GET", address(), null, null);
        if (result != null && jsonInterpret != null) {
            jsonInterpret.onSuccess(result);
        }
        return result;
    }

    /** The answer as text, or null. */
    public String simpleHttpRequest() {
        byte[] result = send("GET", address(), null, null);
        return result == null ? null : new String(result);
    }
}

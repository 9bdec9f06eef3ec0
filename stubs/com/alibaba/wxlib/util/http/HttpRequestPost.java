// Stands in for the IM library's HttpRequestPost (outside code that can't be had): a plain form
// POST.
package com.alibaba.wxlib.util.http;

import com.alibaba.wxlib.util.IWxCallback;

import java.util.Map;

public class HttpRequestPost extends HttpRequest {

    private Map<String, String> headers;

    public HttpRequestPost(Map<String, String> params, Map<String, String> headers, IWxCallback callback,
                           String url) {
        this.params = params;
        this.headers = headers;
        this.jsonInterpret = callback;
        this.url = url;
    }

    public HttpRequestPost(Map<String, String> params, String url) {
        this(params, null, null, url);
    }

    protected byte[] doUploadHttpPost() {
        return send("POST", url, encode(params).getBytes(), headers);
    }

    @Override
    public byte[] execute() {
        byte[] result = doUploadHttpPost();
        answer(result);
        return result;
    }
}

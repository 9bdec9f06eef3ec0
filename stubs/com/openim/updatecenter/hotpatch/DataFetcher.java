// Stands in for the update center's DataFetcher (outside code that can't be had): fetches patch
// info and patches over plain HTTP.
package com.openim.updatecenter.hotpatch;

import com.alibaba.wxlib.util.http.HttpRequestGet;

import java.util.Map;

public class DataFetcher {

    /** The answer's bytes, or null. */
    public byte[] fetchData(String url, Map<String, String> params) {
        return new HttpRequestGet(url, params, null).requestResource();
    }
}

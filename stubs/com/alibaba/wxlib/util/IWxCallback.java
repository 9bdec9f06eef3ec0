// Stands in for the IM library's wxlib IWxCallback (outside code that can't be had).
package com.alibaba.wxlib.util;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}

// Stands in for the push library's SdkBaseInfoHelper (outside code that can't be had).
package com.alibaba.tcms.track;

public class SdkBaseInfoHelper {

    private static final SdkBaseInfoHelper instance = new SdkBaseInfoHelper();
    private volatile String deviceId;

    public static SdkBaseInfoHelper getInstance() {
        return instance;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

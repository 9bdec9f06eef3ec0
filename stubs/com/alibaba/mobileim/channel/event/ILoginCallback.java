// Stands in for the IM library's ILoginCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

public interface ILoginCallback {

    void onLogining();

    void onLoginSuccess(String userId, String nick);

    void onReLoginSuccess();

    void onFail(int code);

    void onLogout();

    void onForceDisconnect(byte type, String info, String reason);

    void onServerAddressNotify(String address);

    void onVersionNotify(String version, String url);

    void onOtherPlatformLoginStateChange(int platform, int state, int timeLineStatus);

    void onEServiceStatusUpdate(byte statusCode);
}

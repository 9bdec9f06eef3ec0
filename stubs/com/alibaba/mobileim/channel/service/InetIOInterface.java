// Stands in for the IM library's InetIOInterface (outside code that can't be had): the network
// layer the channel talks through.
package com.alibaba.mobileim.channel.service;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.LoginParam;

public interface InetIOInterface {

    void asyncCall(IEgoAccount account, int cmdId, byte[] data, int timeout, int appId, int bizId, int retry,
                   IIChannelCallback callback);

    void login(IEgoAccount account, LoginParam param);

    void logout(IEgoAccount account, int mode);

    IEgoAccount getEgoAccount(String account) throws RemoteException;

    void addWXSysListener(IWXSysListener listener, int flag, DataNetworkManager manager);
}

// Stands in for the IM library's IDispatchMsg (outside code that can't be had): a pushed message
// held back before it is dispatched.
package com.alibaba.mobileim.channel;

import java.util.List;

public interface IDispatchMsg {

    enum DispatchMsgType {
        P2P_Online_Msg, P2P_Offline_Msg, PubPrivate_Online_Msg, PubPrivate_Offline_Msg
    }

    DispatchMsgType getMsgType();

    String getMsgIdentify();

    void setMsgIdentify(String identify);

    long getTimeToNotify();

    List getParamList();
}

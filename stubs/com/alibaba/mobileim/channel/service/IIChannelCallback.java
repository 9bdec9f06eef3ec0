// Stands in for the IM library's IIChannelCallback (outside code that can't be had): the answer to
// one request sent over the channel.
package com.alibaba.mobileim.channel.service;

public interface IIChannelCallback {

    void ResponseSuccess(int cmdId, byte[] data);

    void ResponseFail(int cmdId, int code, byte[] data);
}

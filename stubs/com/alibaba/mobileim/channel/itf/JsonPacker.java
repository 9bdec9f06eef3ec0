// Stands in for the IM library's JsonPacker (outside code that can't be had).
package com.alibaba.mobileim.channel.itf;

public interface JsonPacker {

    String packData();

    int unpackData(String data);
}

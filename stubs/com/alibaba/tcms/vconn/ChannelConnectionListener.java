// Stands in for the push library's ChannelConnectionListener (outside code that can't be had).
package com.alibaba.tcms.vconn;

public interface ChannelConnectionListener {
}

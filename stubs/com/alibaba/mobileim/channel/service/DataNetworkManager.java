// Stands in for the IM library's DataNetworkManager (outside code that can't be had): keeps the
// system listeners registered with the network layer.
package com.alibaba.mobileim.channel.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataNetworkManager {

    private final Map<IWXSysListener, Integer> listeners = new ConcurrentHashMap<IWXSysListener, Integer>();

    public void a(IWXSysListener listener, int flag) {
        listeners.put(listener, flag);
    }
}

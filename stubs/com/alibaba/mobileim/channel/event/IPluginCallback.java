// Stands in for the IM library's IPluginCallback (outside code that can't be had).
package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import java.util.List;

public interface IPluginCallback {

    boolean onPushPlugin(NotifyPlugin plugin, int msgType, boolean isLatest);

    boolean onPushPlugin(List<NotifyPlugin> plugins, int msgType, boolean isLatest);
}

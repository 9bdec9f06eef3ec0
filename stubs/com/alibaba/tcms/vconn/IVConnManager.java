// Stands in for the push library's IVConnManager (outside code that can't be had).
package com.alibaba.tcms.vconn;

import android.content.Context;

public interface IVConnManager {

    void init(Context context, String appKey, ChannelConnectionListener connListener, AppInstallListener appListener);
}

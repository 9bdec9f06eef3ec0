// Stands in for the push library's AppInstallListener (outside code that can't be had).
package com.alibaba.tcms.vconn;

import android.content.Context;

public interface AppInstallListener {

    void replaceApp(Context context, String packageName);

    void removeApp(Context context, String packageName);
}

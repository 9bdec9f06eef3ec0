// Stands in for the push library's Action (outside code that can't be had): a command the push
// service runs.
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.ResultReceiver;

public interface Action {

    void setContext(Context context);

    boolean checkLogin();

    Object parser(String data);

    void process(Object argument, ResultReceiver callback);
}

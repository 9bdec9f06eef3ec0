/*
 * Parses a string into an integer level and hands it to PushManager.setDebug; no result is ever
 * sent to the ResultReceiver.
 */
package unnamed;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.action.Action;

public class SetLogLevel implements Action {

    @Override
    public void setContext(Context context) {
        // do nothing here
    }

    public Integer parseInteger(String data) {
        // Empty input yields null, which is passed on to setDebug unchanged. Non-numeric input
        // throws NumberFormatException.
        return TextUtils.isEmpty(data) ? null : Integer.parseInt(data);
    }

    /**
     * 配置日志级别
     *
     * @param level
     * @param callback
     */
    public void execute(Integer level, ResultReceiver callback) {
        PushManager.setDebug(level);
    }

    @Override
    public boolean checkLogin() {
        return false;
    }

    @Override
    public Object parser(String data) {
        return parseInteger(data);
    }

    @Override
    public void process(Object argument, ResultReceiver callback) {
        execute((Integer) argument, callback);
    }
}

/*
 * Clears the stored clientId and ends the process, but only when SysUtil reports debug and a
 * numeric argument was given. Its context comes from setContext, not the constructor.
 */
package unnamed;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.action.Action;
import com.alibaba.wxlib.util.SysUtil;

public class RestartApp implements Action {

    private Context context;

    public RestartApp() {
        // do nothing here
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public Integer parseInteger(String data) {
        // Empty or null text gives null, which makes execute do nothing; non-numeric text throws
        // NumberFormatException.
        return TextUtils.isEmpty(data) ? null : Integer.parseInt(data);
    }

    public void execute(Integer argument, ResultReceiver callback) {
        if (SysUtil.isDebug() && argument != null) {
            PushManager.getInstance().clearClientId(this.context);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // do nothing
            }
            // The callback is never used. The process exits 300 ms after clearClientId returns.
            System.exit(0);
        }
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

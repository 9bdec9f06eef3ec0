/*
 * Reads the current time from PushManager and sends it to a ResultReceiver as the data of a
 * TCMResult with code 0; the string argument is ignored.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.Action;

public class QueryTimestamp implements Action {

    @Override
    public void setContext(Context context) {
        // do nothing here
    }

    public String parseArg(String argument) {
        return argument;
    }

    /**
     * 获取时间
     *
     * @param argument
     * @param callback
     */
    public void execute(String argument, ResultReceiver callback) {
        long result = PushManager.getInstance().currentTime();

        TCMResult tcmResult = new TCMResult();
        tcmResult.setCode(0);
        // The long value is boxed into the TCMResult. There is no error path, so the receiver code
        // is always 0.
        tcmResult.setData(result);
        Bundle bundle = new Bundle();
        bundle.putString("data", tcmResult.toString());
        callback.send(0, bundle);
    }

    @Override
    public boolean checkLogin() {
        return true;
    }

    @Override
    public Object parser(String data) {
        return parseArg(data);
    }

    @Override
    public void process(Object argument, ResultReceiver callback) {
        // The argument must be a String, as returned by parser.
        execute((String) argument, callback);
    }
}

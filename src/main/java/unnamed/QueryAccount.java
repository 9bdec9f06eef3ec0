/*
 * Fetches the clientId for an appKey from PushManager and sends that TCMResult to a ResultReceiver
 * as a string. parser builds a CallTcmsParam from the raw data, and process passes it to execute.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.Action;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class QueryAccount implements Action {

    @Override
    public void setContext(Context context) {
        // do nothing here
    }

    public void execute(CallTcmsParam param, ResultReceiver callback) {
        if (TextUtils.isEmpty(param.appKey)) {
            Bundle bundle = new Bundle();
            bundle.putString("data", new TCMResult(2, "参数非法或缺失").toString());
            callback.send(-1, bundle);
        } else {
            // The TCMResult from getClientId is forwarded as is, so its own code and data reach
            // the caller. The receiver code is 0 even when that code is non-zero.
            TCMResult<String> result = PushManager.getInstance().getClientId(param.appKey, null);
            Bundle bundle = new Bundle();
            bundle.putString("data", result.toString());
            callback.send(0, bundle);
        }
    }

    @Override
    public boolean checkLogin() {
        return true;
    }

    public CallTcmsParam parseParam(String data) {
        return CallTcmsParam.parse(data);
    }

    @Override
    public Object parser(String data) {
        return parseParam(data);
    }

    @Override
    public void process(Object argument, ResultReceiver callback) {
        execute((CallTcmsParam) argument, callback);
    }
}

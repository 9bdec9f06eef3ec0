/*
 * Passes a non-empty string argument to PushManager.unregClientId and reports the resulting status
 * to a ResultReceiver as a serialized TCMResult. parser returns the string unchanged, and process
 * casts it back before calling execute.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.Action;

public class BindDevice implements Action {

    @Override
    public void setContext(Context context) {
        // do nothing here
    }

    public String parseArg(String argument) {
        return argument;
    }

    /**
     * 解除绑定
     *
     * @param argument
     * @param callback
     */
    public void execute(String argument, ResultReceiver callback) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(argument)) {
            // Empty or null input is rejected with receiver code -1, and the error body is built
            // with CodedMessage rather than TCMResult.
            bundle.putString("data", new CodedMessage(2, "参数非法或缺失").toString());
            callback.send(-1, bundle);
        } else {
            int result = PushManager.getInstance().unregClientId(argument);
            TCMResult tcmResult = new TCMResult();
            tcmResult.setCode(result);
            // Data is true only when unregClientId returned 0; the receiver code is 0 either way.
            tcmResult.setData(result == 0);
            bundle.putString("data", tcmResult.toString());
            callback.send(0, bundle);
        }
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
        execute((String) argument, callback);
    }
}

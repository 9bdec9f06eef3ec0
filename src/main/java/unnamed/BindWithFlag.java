/*
 * Turns message push on or off for an appKey through PushManager.enableMsgPush, using param.bool1
 * as the flag, and reports the status to a ResultReceiver as a serialized TCMResult. parser builds
 * the CallTcmsParam, and process hands it to execute.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.Action;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class BindWithFlag implements Action {

    /**
     * Kept from the constructor for the clientId-update broadcast; setContext does not replace it.
     */
    private Context context;

    public BindWithFlag(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        // do nothing here
    }

    public CallTcmsParam parseParam(String param) {
        return CallTcmsParam.parse(param);
    }

    public void execute(CallTcmsParam param, ResultReceiver callback) {
        String appKey = param.appKey;
        boolean bind = param.bool1;
        Bundle bundle = new Bundle();
        // Only appKey is validated. A missing appKey returns receiver code -1 and skips
        // PushManager.
        if (TextUtils.isEmpty(appKey)) {
            bundle.putString("data", new TCMResult(2, "参数非法或缺失").toString());
            callback.send(-1, bundle);
            return;
        }
        int result = PushManager.getInstance().enableMsgPush(appKey, bind);
        // 203/310: refresh the clientId, broadcast it and retry once
        if (result == 203 || result == 310) {
            TCMResult<String> getResult = PushManager.getInstance().getClientId(param.appKey, null);
            if (getResult.getCode() == 0) {
                Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                intent.putExtra("xpush_type", "com.alibaba.tcms.CLIENTID_UPDATE");
                intent.putExtra("xpush_data", getResult.getData());
                this.context.sendBroadcast(intent);
                // The retry reuses the same appKey and flag. If the clientId fetch fails, the
                // first status is kept.
                result = PushManager.getInstance().enableMsgPush(appKey, bind);
            }
        }
        TCMResult tcmResult = new TCMResult();
        tcmResult.setCode(result);
        tcmResult.setData(result == 0);
        bundle.putString("data", tcmResult.toString());
        // Receiver code 0 means the call completed; whether push was changed is in the TCMResult.
        // For example, status 0 gives data true.
        callback.send(0, bundle);
    }

    @Override
    public boolean checkLogin() {
        return true;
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

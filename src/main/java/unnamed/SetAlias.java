/*
 * Binds an alias for an app key through PushManager and reports the outcome to a ResultReceiver. A
 * call goes from parser, which turns the data string into a CallTcmsParam, through process, which
 * hands it to execute. execute validates the input, binds, sends a client-id update broadcast on
 * codes 203 or 310 and retries, then sends a TCMResult string under the "data" key.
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

public class SetAlias implements Action {

    /**
     * Set only by the constructor, because setContext ignores its argument; it is used to send the
     * client-id update broadcast.
     */
    private Context context;

    public SetAlias(Context context) {
        this.context = context;
    }

    @Override
    public void setContext(Context context) {
        // do nothing here
    }

    /**
     * 绑定别名
     * <p/>
     * 注意：
     * 绑定别名(bindAlias)的时候，如果调用接口返回错误码为310或者203，直接更新clientId。
     * 发送广播，更新clientId
     * 更新后重新执行一次
     *
     * @param param
     * @param callback
     */
    public void execute(CallTcmsParam param, ResultReceiver callback) {
        String appKey = param.appKey;
        String tag = param.str1;
        Bundle bundle = new Bundle();
        // A null or empty app key or tag skips binding and replies with code 2 and resultCode -1.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(tag)) {
            bundle.putString("data", new TCMResult(2, "参数非法或缺失").toString());
            callback.send(-1, bundle);
        } else {
            int result = PushManager.getInstance().bindAlias(appKey, tag);
            if (result == 203 || result == 310) {
                TCMResult<String> getResult = PushManager.getInstance().getClientId(param.appKey, null);
                // If getClientId fails, nothing is broadcast and the first bind code is reported
                // unchanged.
                if (getResult.getCode() == 0) {
                    Intent intent = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                    intent.putExtra("xpush_type", "com.alibaba.tcms.CLIENTID_UPDATE");
                    intent.putExtra("xpush_data", getResult.getData());
                    this.context.sendBroadcast(intent);
                    // The retry's code replaces the first one.
                    result = PushManager.getInstance().bindAlias(appKey, tag);
                }
            }
            TCMResult tcmResult = new TCMResult();
            tcmResult.setCode(result);
            // Data is true only for code 0, but resultCode is 0 for any completed bind, including
            // failures.
            tcmResult.setData(result == 0);
            bundle.putString("data", tcmResult.toString());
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
        // The argument must be the CallTcmsParam from parser, or the cast throws
        // ClassCastException.
        execute((CallTcmsParam) argument, callback);
    }
}

/*
 * Wraps a channel callback so each successful response goes to ResponseRecorder, with the account,
 * request id, returned command id and arrival time, before the wrapped callback hears of it;
 * failures are forwarded untouched and not recorded.
 */
package unnamed;

import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.WXContextDefault;

class RecordingCallback implements IIChannelCallback {

    private IIChannelCallback cb;
    private WXContextDefault account;
    private int cmdId;

    RecordingCallback(IIChannelCallback callback, WXContextDefault mWXContextDefault, int requestId) {

            cb = callback;
        cmdId = requestId;
            account = mWXContextDefault;
    }

    @Override
    public void ResponseSuccess(int cmdid, byte[] msg) {
        long currentTimeMillis = System.currentTimeMillis();
        ResponseRecorder.getInstance().dispatchAction(account, cmdId, cmdid, msg, currentTimeMillis, true);

        if (cb != null)
            cb.ResponseSuccess(cmdid, null);
    }

    @Override
    public void ResponseFail(int cmdid, int errorid, byte[] msg) {
        if (cb != null)
            cb.ResponseFail(cmdid, errorid, msg);
    }

}

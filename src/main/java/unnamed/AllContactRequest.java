/*
 * Parses one JSON reply and passes it to each settings parser in turn. It then stores the
 * session's server time under a key made of the session's lid plus a fixed suffix, and finally
 * gives the parsed object to the caller.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply with all the account's settings (common, peer, tribe and extra parts) into
 * ContactManager and the account's prefs, then records when they were fetched.
 */
public class AllContactRequest extends WxCallbackHandler {

    private final AccountSession session;

    public AllContactRequest(AccountSession session, IWxCallback callback) {
        super(callback);
        this.session = session;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            CommonContactRequest.parse(reply);
            PeerContactRequest.parse(reply);
            TribeSettingsCallback.parse(reply);
            new ExtraSettingsCallback(session, null, null).parseExtras(result);
            PrefsUtils.putLong(IMChannel.c(), session.getLid() + "lastGetAllSettingsTime",
                    session.getServerTime());
            if (callback != null) {
                callback.onSuccess(reply);
            }
        } catch (JSONException e) {
            Logger.w("AllContactRequest", e);
            onError(11, "");
        }
    }
}

/*
 * Deletes a single shop conversation. It builds the same signed parameters as its parent for one
 * encoded contact id, then posts them to the delshoprcnt endpoint or sends them as command 4103.
 * Reply handling, token refresh and retry are inherited from the parent.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;

/**
 * 删除店铺会话请求
 */
public class DelShopContactRequest extends DelLatestContactRequest {
    String contactId;
    public DelShopContactRequest(AccountInfo account, String contactId, int type, IWxCallback callback) {
        // No list is passed up because doRequest is overridden here and never reads the parent's
        // contactIds.
        super(account, null, type, callback);
        this.contactId = contactId;
    }


    @Override
    protected void doRequest(boolean isSync) {
        UserIdParams params = new UserIdParams();
        String actor = getEncodedUserId();
        params.setActor(actor);
        params.setNow(request.getServerTime()/1000);
        try {
            params.setKey(account.getCloudUniqKey());
            params.generateToken(account.getCloudToken(), request.getServerTime()/1000, actor);
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // The one encoded id fills both the token field and the single-element uids array.
        params.setToken(Base64Util.fetchEcodeLongUserId(ConversationIdHelper.toLongUserId(contactId)));
        JSONArray receiverArray = new JSONArray();
        receiverArray.put(Base64Util.fetchEcodeLongUserId(ConversationIdHelper.toLongUserId(contactId)));
        params.setUids(receiverArray);
        if(isSkipCloud()){
            sendRequest(params.toJsonString());
        } else {
            // Sync replies are handled here; async ones come back through the inherited onSuccess
            // and handleResponse.
            if (isSync) {
                byte[] response = CloudHttpClient.getInstance().syncPostRequest(
                        CloudHttpClient.getImCloudUrl() + "imcloud/contact/delshoprcnt",
                        params.getParams());
                handleResponse(response);

            } else {
                CloudHttpClient.getInstance().asyncPostRequest(
                        CloudHttpClient.getImCloudUrl() + "imcloud/contact/delshoprcnt",
                        params.getParams(), this);
            }
        }
    }

    @Override
    protected int getCommandId() {
        return 4103;
    }

}

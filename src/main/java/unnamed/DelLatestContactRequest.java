/*
 * Deletes recent-chat contacts in the cloud. doRequest encodes each contact id and builds signed
 * parameters. It sends them over TCP when skipCloud is set, and otherwise posts them to the
 * delrcnt endpoint. Every reply ends in handleResponse, which reports success, refreshes the token
 * and resends on two token error codes while retries remain, and otherwise reports error 254.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.Base64Util;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求删除最近聊天
 *
 */
public class DelLatestContactRequest extends BaseCloudRequest {

	private List<String> contactIds;

	public DelLatestContactRequest(AccountInfo request, List<String> contactIds, int type, IWxCallback callback) {
		super(request, type, callback);
		this.contactIds = contactIds;
	}

	@Override
	protected void doRequest(boolean isSync) {
        UserIdsParams params = new UserIdsParams();
        String actor = getEncodedUserId();
        params.setActor(actor);
        // The same seconds value is used for the now field and for generating the token.
        params.setNow(request.getServerTime()/1000);
        try {
            params.setKey(account.getCloudUniqKey());
            params.generateToken(account.getCloudToken(), request.getServerTime()/1000, actor);
        } catch (Exception e) {
            // Errors reading the account's key or token are only logged; the request is still
            // built and sent.
            Logger.e("WxException", e.getMessage(), e);
        }
    	// With a null or empty list nothing is sent and the callback is never called.
    	if(contactIds != null && contactIds.size() > 0) {
    		StringBuilder sb = new StringBuilder();
    		JSONArray receiverArray = new JSONArray();
    		for(String contactId : contactIds) {
    			String userId = ConversationIdHelper.toLongUserId(contactId);
    			String target = Base64Util.fetchEcodeLongUserId(userId);
    			sb.append(target);
    			sb.append(",");
    			// For ids A and B, the token becomes "eA,eB", where each entry is the encoded id,
    			// and uids holds the same encoded ids as a JSON array.
    			receiverArray.put(target);
    		}
    		// Drops the trailing comma; the list is known to be non-empty here.
    		sb.deleteCharAt(sb.length()-1);
    		params.setToken(sb.toString());
    		params.setUids(receiverArray);
            
            if (isSkipCloud()) {
                sendRequest(params.toJsonString());
            } else {
            // The sync path handles the reply in this call. The async path passes this object, so
            // its reply comes back through onSuccess.
            if (isSync) {
                byte[] response = CloudHttpClient.getInstance().syncPostRequest(CloudHttpClient.getImCloudUrl() + "imcloud/contact/delrcnt", params.getParams());
                handleResponse(response);

            } else {
                CloudHttpClient.getInstance().asyncPostRequest(CloudHttpClient.getImCloudUrl() + "imcloud/contact/delrcnt", params.getParams(), this);
        }
            }
        }
	}

	@Override
	protected int getCommandId() {
		return 4102;
	}

	@Override
	public void onSuccess(Object... objs) {
		// Expects exactly one String, which is turned back into bytes so it goes through the same
		// decoding as a sync HTTP reply; any other shape reports error 11.
		if (objs != null && objs.length == 1) {
            String response = (String) objs[0];
            if (response != null) {
                byte[] bytes = response.getBytes();
                handleResponse(bytes);
                return;
            }
        }
        if (callback != null) {
            callback.onError(11, "");
        }
	}
	
    protected void handleResponse(byte[] response) {
        String responseStr = decodeResponse(response);
        try {
            if (IMChannel.DEBUG) {
                Logger.d(TAG, "DelLatestContactCallback:" + responseStr);
            }
		    JSONObject jsonObject = new JSONObject(responseStr);
            // The status key is "code" for TCP replies and "retCode" for HTTP ones.
            if (jsonObject.getInt(RetCodeHelper.getRetCodeKey(isSkipCloud())) == 0) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            } 
            
            int ret = jsonObject.getInt(RetCodeHelper.getRetCodeKey(isSkipCloud()));
            // These two codes start a token refresh. requestToken resends through
            // doRequest(false), and retryCount limits how often this can happen.
            if ((ret == 51001
                    || ret == 51003) && ++retryCount < 3) {
                // 重新获取token后重试
                requestToken();
                return;
            } else if(type == 2) {
                // Only requests of type 2 record a statistics event carrying the raw reply.
                TBS.Ext.commitEvent(24207, Integer.valueOf(0), responseStr, "0");
            }
            
        } catch (JSONException e) {
            if(!TextUtils.isEmpty(responseStr) 
                    && type == 2) {
                TBS.Ext.commitEvent(24207, Integer.valueOf(0), responseStr, "0");
            }
            Logger.e("WxException", e.getMessage(), e);
        }
        // Every path that did not return above ends here, including replies that fail to parse.
        onError(254, "");
    }
}

/*
 * Sends an authentication request that carries a password for the account, and stores the token in
 * the reply on the account. doRequest builds signed parameters and then takes one of three paths:
 * it hands a JSON string to sendRequest, it posts synchronously and parses the reply at once, or
 * it posts asynchronously with this task as the handler so the reply comes back through onSuccess.
 * Both HTTP paths end in parseAuthResponse, which reports the outcome to the callback and uses the
 * inherited onError for malformed replies.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudQPwdAuthTask extends  BaseCloudRequest{

    /**
     * Replaced by an empty string in doRequest when null or empty, so the parameters never carry
     * null.
     */
    private String password;

    public CloudQPwdAuthTask(AccountInfo account, int hint, IWxCallback callback, String password) {
        super(account, hint, callback);
        this.password = password;
    }

    @Override
    public void onSuccess(Object... results) {
        // The asynchronous post is expected to deliver exactly one String; any other number of
        // results is reported as error 11.
        if(results==null || results.length != 1){
            onError(11,"");
            return;
        }
        String response = (String)results[0];
        if(response != null){
            parseAuthResponse(response.getBytes());
        }else{
            onError(11,"");
        }
    }

    @Override
    protected void doRequest(boolean isSync){
        DefaultRequestParams params = new DefaultRequestParams();
        String userId = getEncodedUserId();
        // Server time in milliseconds turned into seconds, e.g. 12345678 becomes 12345. The same
        // value goes into now, the password block and the token.
        long timestamp = request.getServerTime()/1000;
        if(TextUtils.isEmpty(password)){
           password = "";
        }
        String uniqKey = null;
        try {
            uniqKey = account.getCloudUniqKey();
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // Both a thrown lookup and an empty key fall back to the literal key, so setKey always
        // gets a non-empty value.
        if(TextUtils.isEmpty(uniqKey)){
            uniqKey = "uniqkey";
        }
        params.setActor(userId);
        params.setNow(timestamp);
        params.buildQpwd(timestamp, userId, password);
        params.setKey(uniqKey);
        // A failure here is only logged; the request still goes out without a generated token.
        try {
            params.generateToken(account.getCloudToken(),timestamp,userId);
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        // In skip-cloud mode no HTTP call is made; the JSON form of the parameters goes through
        // the inherited sendRequest instead.
        if(isSkipCloud()){
            String request = params.toJsonString();
            sendRequest(request);
            return;
        }
        if(isSync){
            byte[] httpResult = CloudHttpClient.getInstance().syncPostRequest(CloudHttpClient.getImCloudUrl()+"imcloud/auth/chat/authQPwd", params.getParams());
            parseAuthResponse(httpResult);
        }else{
            CloudHttpClient.getInstance().asyncPostRequest(CloudHttpClient.getImCloudUrl()+"imcloud/auth/chat/authQPwd", params.getParams(), this);
        }
    }

    private void parseAuthResponse(byte[] httpResult){
        String response = decodeResponse(httpResult);
        if(response != null){
            try {
                JSONObject json = new JSONObject(response);
                if(json != null){
                    // The return-code key differs between skip-cloud and HTTP replies, so the
                    // helper picks it from isSkipCloud.
                    int retCode = json.getInt(RetCodeHelper.getRetCodeKey(isSkipCloud()));
                    if (retCode != 0) {
                        if(callback!=null){
                            // Return code 51004 maps to callback error 4 and any other non-zero
                            // code to 5. These go straight to the callback and skip the generic
                            // 254 below.
                            if (retCode == 51004) {
                                callback.onError(4, "");
                            } else {
                                callback.onError(5, "");
                            }
                        }
                        if(type == 2){
                            final int CLOUD_PUBLIC_ACCOUNT = 24207;
                            TBS.Ext.commitEvent(CLOUD_PUBLIC_ACCOUNT,0,response,"0");
                        }
                        return;
                    }
                    JSONObject result = json.getJSONObject("result");
                    String token = result.getString("token");
                    // Only a non-empty token counts as success. An empty token, a missing result
                    // or token key, a JSON error or a null decoded body all fall through to error
                    // 254.
                    if(!TextUtils.isEmpty(token)){
                        try {
                            this.account.setCloudQToken(token);
                        } catch (Exception e) {
                            Logger.e("WxException", e.getMessage(), e);
                        }
                        if(callback != null){
                            callback.onSuccess();
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                Logger.e("WxException", e.getMessage(), e);
            }
        }
        onError(254,"");
    }

    @Override
    protected int getCommandId() {
        return 8195;
    }
}

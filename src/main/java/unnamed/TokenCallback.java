/*
 * Parses a token reply and stores it on the account before telling the wrapped callback. The
 * reply's token text must be JSON with uniqkey, token and expire. These are saved on the account
 * together with the current time, and only then does the wrapped onSuccess run. A missing reply,
 * empty text or JSON lacking a field ends in onError with code 255.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.service.IEgoAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token请求回调, 对IWxCallback进行封装，在callback前将结果解析
 * 
 */
class TokenCallback implements com.alibaba.mobileim.channel.event.IWxCallback {

	private IWxCallback callback;

	private IEgoAccount account;
	
	private static final String tag = TokenCallback.class.getSimpleName();

	TokenCallback(IWxCallback callback, IEgoAccount account) {
		this.callback = callback;
		this.account = account;
	}

	@Override
	public void onSuccess(Object... objs) {
		String cloudUniKey = null;
		String cloudToken = null;
		long expireTime = 0;
		if (objs != null && objs.length == 1) {
			ImRspGetToken commonCmd = (ImRspGetToken) objs[0];
				if(commonCmd != null) {
					Logger.d(tag, "ReqGetToken retcode:"+commonCmd.getRetcode() +" type:"+ commonCmd.getType());
					}
		if (commonCmd != null) {
                String response = commonCmd.getToken();
                try {
                    if (!TextUtils.isEmpty(response)) {
                		JSONObject responseObject = new JSONObject(response);
	                    if (responseObject != null) {
	                        cloudUniKey = responseObject.getString("uniqkey");
	                        cloudToken = responseObject.getString("token");
	                        // expire is later read as seconds: BaseCloudRequest multiplies it by
	                        // 1000 and adds it to the token time saved below.
	                        expireTime = responseObject.getLong("expire");
	                        if (account != null) {
	                            // Errors from the account setters are only logged; the wrapped
	                            // callback is still told of success.
	                            try {
	                                account.setCloudUniqKey(cloudUniKey);
	                                account.setCloudExpire(expireTime);
	                                account.setCloudToken(cloudToken);
	                                // The token time is the local clock at receipt, which the
	                                // expiry check compares against.
	                                account.setCloudTokenTime(System.currentTimeMillis());
	                            } catch (Exception e) {
	                                Logger.e("WxException", e.getMessage(), e);
	                            }
	                        }
	                        if(callback != null) {
	                        	callback.onSuccess();
	                        }
	                        return;
                        }
                    }
                } catch (JSONException e) {
                    Logger.e("WxException", e.getMessage(), e);
                }
	        }
		}
		// Reached by every path that did not return after storing the token.
		onError(255, "");
		
	}

	@Override
	public void onError(int errCode, String description) {
        if (callback != null) {
            callback.onError(errCode, description);
        }
	}

	@Override
	public void onProgress(int i) {
		
	}
}

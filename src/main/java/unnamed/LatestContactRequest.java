/*
 * Fetches the recent contacts of the current account. doRequest fills a RecentContactParams and
 * then sends it in one of two ways, chosen by isSkipCloud: as JSON through sendRequest, or as a
 * form post to the imcloud/contact/recent endpoint, either synchronously or with this object as
 * the async callback. Every reply goes through handleResponse, which first records timing and then
 * picks the parser that matches the transport. Each parser turns the contact entries into
 * CloudContact objects and hands them to the caller's callback. Any failure ends in onError.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.Base64Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestContactRequest extends BaseCloudRequest {

	private static final String TAG2 = LatestContactRequest.class.getSimpleName();

	private int count;
	
	private boolean autoMode;

	private long beginTime;

    /**
     * Joined with commas into the site parameter; a null array sends an empty string.
     */
    private String[] uids;

	public LatestContactRequest(AccountInfo account, int count,
                                boolean autoMode, long beginTime, int cmdId,
                                String[] uids, IWxCallback callback
								) {
		super(account, cmdId, callback);
		this.count = count;
		this.autoMode = autoMode;
		this.beginTime = beginTime;
        this.uids = uids;
	}

	@Override
	protected void doRequest(boolean syn) {
		RecentContactParams params = new RecentContactParams();
		String actor = getEncodedUserId();
        String uidsToken = "";
        if(null != this.uids){
            uidsToken = TextUtils.join(",", this.uids);
        }
		// The token is built from the cloud token, the server time divided by 1000 and the encoded
		// actor. If this throws, the error is only logged and the request still goes out without a
		// token or key.
		try {
			params.generateToken(this.account.getCloudToken(),
					this.request.getServerTime() / 1000, actor);
			params.setKey(this.account.getCloudUniqKey());
		} catch (Exception e) {
			Logger.e("WxException", e.getMessage(), e);
		}
		params.setActor(actor);
		params.setNow(request.getServerTime() / 1000);
		params.setSite(uidsToken);
		params.setCount(count);
		// The JSON path sends optype as a number (1 for auto, 0 for manual), while the form path
		// sends it as the name "auto" or "manual". Each setter writes only its own form.
		if (autoMode) {
			if(isSkipCloud()){
				params.setOpType(1);
			}else{
				params.setOpTypeName("auto");
			}
		} else {
			if(isSkipCloud()){
				params.setOpType(0);
			}else{
				params.setOpTypeName("manual");
			}
		}
		params.setBeginTime(beginTime);

		// The timer must start before sending, because recordCost reads it when the reply arrives.
		timer = new ChannelTimer("getLatestContact", isSkipCloud());
		timer.start();


		if(isSkipCloud()){
			sendRequest(params.toJsonString());
		}else{
			// In synchronous mode the reply bytes are parsed on this thread. In async mode
			// CloudHttpClient later calls onSuccess on this object.
			if (syn) {
				byte[] bytes = CloudHttpClient.getInstance().syncPostRequest(
						CloudHttpClient.getImCloudUrl() + "imcloud/contact/recent", params.getParams());
				handleResponse(bytes);
			} else {
				CloudHttpClient.getInstance().asyncPostRequest(
						CloudHttpClient.getImCloudUrl() + "imcloud/contact/recent", params.getParams(),
						this);
			}
		}
	}

	@Override
	public void onSuccess(Object... result) {
		// Accepts only a single String result and reparses it as bytes with the platform default
		// charset. Any other shape is reported as error 11.
		if (result != null && result.length == 1) {
			String strRet = (String) result[0];
			if (strRet != null) {
				handleResponse(strRet.getBytes());
				return;
			}
		}
		this.onError(11, "");

	}

	private void handleResponse(byte[] result) {
		recordCost();
		if(isSkipCloud()){
			parseCloudResponse(result);
		}else{
			parseHttpResponse(result);
		}
	}
	
	
	private void parseCloudResponse(byte[] result){
		try {
            // Decodes the bytes with the platform default charset.
            final String responseText = new String(result);
            if (IMChannel.a_3) {
                Logger.v(TAG2, "LatestContactCallback:" + responseText);
            }

            JSONObject json = new JSONObject(responseText);

            // This reply uses the key code, while the HTTP reply uses retCode.
            int retCode = json.getInt("code");
            if (retCode != 0) {
                Logger.d( TAG2, "LatestContactCallback retcoparseHttpResult retcode=" + retCode);
                onError(254, "");
            } else {
            	long timeTag = 0;

            	List<CloudContact> cloudContactList = new ArrayList<CloudContact>();
            	JSONObject resObj = json.getJSONObject("result");
            	JSONArray cWcmArray = resObj.getJSONArray("cnts");
                if (resObj.has("timestamp")) {
                    timeTag = resObj.getLong("timestamp");
                }

                // The actor and each uid arrive encoded. They are decoded and then converted to
                // local conversation ids when ConversationIdHelper requires it.
                String actor = resObj.getString("actor");
                actor = Base64Util.fetchDecodeLongUserId(actor);
                if(ConversationIdHelper.needsConversion(actor)){
                    actor = ConversationIdHelper.convertFromCloud(actor);
                }

                Map<String, Object> contactsMsgs = new HashMap<String, Object>();
                if (cWcmArray != null) {
                    for (int i = 0; i < cWcmArray.length(); i++) {
                        // A null element or a missing time or uid field throws. The catch below
                        // then reports error 254, and no partial list is delivered.
                        JSONObject cWcm = cWcmArray.optJSONObject(i);
                        long latestTime = cWcm.getLong("time");

                        String uid = cWcm.getString("uid");
                        uid = Base64Util.fetchDecodeLongUserId(uid);
                        if(ConversationIdHelper.needsConversion(uid)){
                            uid = ConversationIdHelper.convertFromCloud(uid);
                        }
                        Logger.i(TAG2, "cloudContact---------" + uid);

                        CloudContact cloudContact = new CloudContact();
                        cloudContact.setLatestTime(latestTime);
                        cloudContact.setLid(uid);
                        cloudContactList.add(cloudContact);

                        // Only the last entry of each contact's list is kept, keyed by the
                        // converted uid. Contacts with an empty list get no entry in the map.
                        List messages = CloudChatSyncUtil.d(cWcm, actor, uid);

                        if(!messages.isEmpty()){
                            contactsMsgs.put(uid, messages.get(messages.size()-1));
                        }

                    }
                }
                // Reports three values (contacts, timestamp, message map), whereas the HTTP path
                // reports only the first two.
                if (callback != null) {
                    callback.onSuccess(cloudContactList, timeTag, contactsMsgs);
                }
            }
        } catch (Exception e) {
            Logger.w( TAG2, e);
            Logger.e("WxSdk", e.getMessage(), e);
            onError(254, "");
        }
	}

	private void parseHttpResponse(byte[] result) {
		try {
			final String responseText = decodeResponse(result);
            if (IMChannel.a_3) {
                Logger.v(TAG2, "LatestContactCallback:" + responseText);
            }
			JSONObject json = new JSONObject(responseText);
			int retCode = json.getInt("retCode");
			if (retCode == 0) {
				long timeTag = 0;
                List<CloudContact> cloudContactList = new ArrayList<CloudContact>();
                JSONObject resObj = json.getJSONObject("result");
                JSONArray cWcmArray = resObj.getJSONArray("cnts");
                if (resObj.has("timestamp")) {
                    timeTag = resObj.getLong("timestamp");
                }
                if (cWcmArray != null) {
                    for (int i = 0; i < cWcmArray.length(); i++) {
                        JSONObject cWcm = cWcmArray.optJSONObject(i);
                        // Unlike the JSON parser, entries that are null or lack cntId are skipped
                        // rather than failing the whole reply.
                        if(cWcm == null || !cWcm.has("cntId")){
                        	continue;
                        }
						String uid = cWcm.getString("cntId");
						uid = Base64Util.fetchDecodeLongUserId(uid);
						long sndTime = 0;
						long rcvTime = 0;
						if (cWcm.has("cntSnd")) {
							sndTime = cWcm.getLong("cntSnd");
						}
						if (cWcm.has("cntRcv")) {
							rcvTime = cWcm.getLong("cntRcv");
						}
						// The latest time is the larger of the send and receive times, and a
						// missing one counts as 0. For example, cntSnd 100 and cntRcv 150 give
						// 150; with only cntSnd 100 the result is 100.
						long latestTime = sndTime;
						if (latestTime < rcvTime) {
							latestTime = rcvTime;
						}

						if (ConversationIdHelper.needsConversion(uid)) {
							uid = ConversationIdHelper.convertFromCloud(uid);
						}
						CloudContact cloudContact = new CloudContact();
						cloudContact.setLatestTime(latestTime);
						cloudContact.setLid(uid);
						cloudContactList.add(cloudContact);
					}
				}
				if (callback != null) {
					callback.onSuccess(cloudContactList, timeTag);
				}
				return;
			} else if(retCode == 51001 || retCode == 51003 ){
				retryCount++;
				if(retryCount<3){
					requestToken();
					return;
				}
				Logger.e(TAG2,"循环次数过多");
            }
        } catch (JSONException e) {
            Logger.w( TAG2, e);
            Logger.e("WxException", e.getMessage(), e);
        }
        // Reached for any nonzero code that is not retried, for exhausted retries and for JSON
        // errors.
        onError(254, "");
    }
	
	
	

	@Override
	protected int getCommandId() {
		// The fixed command id for this request.
		return 4100;
	}

	/**
	 * Static fields, so they accumulate over all instances of this class.
	 */
	private static long totalCost = 0;
	private static long callCount = 0;

	/**
	 * Logs the running average with integer division. For example, three calls costing 250 in
	 * total log an average of 83.
	 */
	private synchronized void recordCost(){
		totalCost += timer.logElapsed();
		++callCount;

		if(isSkipCloud()){
			Logger.i("CloudPref", "getlatestcontact use tcp avg cost:"+(totalCost/callCount)+" count="+callCount);
		}else{
			Logger.i("CloudPref", "getlatestcontact use http avg cost:"+(totalCost/callCount)+" count="+callCount);
		}
	}

}

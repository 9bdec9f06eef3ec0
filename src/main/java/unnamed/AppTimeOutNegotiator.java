/*
 * Coordinates per-app timeouts across several apps through broadcasts, so apps sharing the channel
 * get distinct timeouts spaced 3000 ms apart. The shared state is a JSON string shaped
 * {"array":[{"appid":..,"timeout":..}]}, cached in negotiationResult, plus this app's appId and
 * currentTimeOutMillis. A receiver answers event 1 by adding this app's entry to an ordered
 * broadcast's result extras, and handles event 2 by adopting the timeout listed for its appId.
 * handleResult picks a free slot from a collected list, and updateTimeOut reshuffles slots; both
 * publish the new list as event 2. Integer.MAX_VALUE marks a paused app.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.wxlib.exception.WXRuntimeException;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTimeOutNegotiator {

    private static final String TAG = AppTimeOutNegotiator.class.getSimpleName();
    private static AppTimeOutNegotiator instance = new AppTimeOutNegotiator();
    private boolean negotiating = false;

    public static AppTimeOutNegotiator getInstance() {
        return instance;
    }

    public static int getDefaultTimeOut() {
        int defValue = 0;
        return defValue;
    }

    private AppTimeOutNegotiator() {
    }

    private int appId;
    /**
     * Timeout in milliseconds for this app: 0 is the first slot and later slots step by 3000.
     * Integer.MAX_VALUE means the app has left negotiation.
     */
    private int currentTimeOutMillis;
    /**
     * Tag put on outgoing broadcasts. The receiver ignores intents carrying the same tag, so the
     * app does not react to its own event 2.
     */
    private String myselfFlag;

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                int eventCode = intent.getIntExtra("extra_event_code", 0);
                String from = intent.getStringExtra("extra_myself_flag");
                if (TextUtils.equals(from, myselfFlag)) {
                    Logger.d(TAG, "receive myself eventCode=" + eventCode + " appid=" + appId);
                } else {

                    switch (eventCode) {
                        case 1:
                            //请求协商结果
                            if (currentTimeOutMillis == Integer.MAX_VALUE) {
                                //暂停消息的app不参与协商
                            } else {
                                // getResultExtras and setResultExtras carry data along an ordered
                                // broadcast, so each receiving app adds its entry to the bundle
                                // and passes the accumulated JSON to the next receiver.
                                Bundle bundle = getResultExtras(true);
                                String info = bundle.getString("extra_data_timeout");
                                info = updateAppItem(info, appId, currentTimeOutMillis);
                                bundle.putString("extra_data_timeout", info);
                                setResultExtras(bundle);
                                Logger.d(TAG, "receive eventCode=" + eventCode + " appid=" + appId + " info=" + info);
                            }
                            break;
                        case 2:
                            //receive result 	 {"array":[{"timeout":0,"appid":999994},{"timeout":3000,"appid":999995}]}
                            {
                                // The received list replaces the cached one before parsing. Later
                                // updateTimeOut calls start from it even if this app's appid is
                                // absent and currentTimeOutMillis stays unchanged.
                                negotiationResult = intent.getStringExtra("extra_data_timeout");
                                //解析其中的json
                                try {

                                    JSONObject jsonObject = new JSONObject(negotiationResult);
                                    JSONArray jsonArray = jsonObject.getJSONArray("array");
                                    int len = jsonArray.length();
                                    for (int i = 0; i < len; i++) {
                                        JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                                        if (jsonItem.getInt("appid") == appId) {
                                            currentTimeOutMillis = jsonItem.getInt("timeout");
                                            break;
                                        }
                                    }

                                } catch (Exception e) {
                                    Logger.d(TAG, e.getMessage());
                                }

                                Logger.d(TAG, "receive eventCode=" + eventCode + " appid=" + appId + " info=" + negotiationResult + " mCurrentTimeOutMillis=" + currentTimeOutMillis);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Static entry point that hands a collected negotiation JSON to handleResult of the given
     * instance.
     */
    public static void deliverResult(AppTimeOutNegotiator negotiator, String json) {
        negotiator.handleResult(json);
    }

    /**
     * Returns the JSON with an entry holding appid2Update and timeout. It reuses an existing entry
     * whose appid equals this instance's appId or appends a new one. An empty input starts from an
     * empty object with a new array, and a parse failure returns an empty string.
     */
    private String updateAppItem(String json, int appid2Update, int timeout) {
        try {
            JSONObject result = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            JSONArray jsonArray;

            if (result.has("array")) {
                jsonArray = result.getJSONArray("array");
            } else {
                jsonArray = new JSONArray();
                result.put("array", jsonArray);
            }

            JSONObject jsonObject = null;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonItem = (JSONObject) jsonArray.get(i);
                if (jsonItem.getInt("appid") == appId) {
                    Logger.w(TAG, "json err appid=" + appId + " json=" + json);
                    jsonObject = jsonItem;
                    break;
                }
            }

            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonArray.put(jsonObject);
            }
            jsonObject.put("appid", appid2Update);
            jsonObject.put("timeout", timeout);
            return result.toString();

        } catch (JSONException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        return "";
    }

    protected void onTimeOutChanged(int timeOutMillis, Context mContext) {
    }

    private String negotiationResult;

    protected void onAttach(Context context) {
    }


    /**
     * 主动广播协商结果
     *
     * @param result
     */
    private void broadcastNegotiation(String result) {
        // The cache is updated before sending, so this instance's later updates build on what it
        // has just announced.
        negotiationResult = result;
        Logger.d(TAG, "syncNegotiationResult result=" + negotiationResult);
        Intent intent = new Intent("com.alibaba.mobileim.action_TimeOutNegotiator2");
        intent.putExtra("extra_event_code", 2);
        intent.putExtra("extra_data_timeout", negotiationResult);
        intent.putExtra("extra_myself_flag", myselfFlag);
        IMChannel.c().sendBroadcast(intent);
    }

    /**
     * 设置x时间后，进行协商。其他超时时间自动加减
     *
     * @param timeOut
     */
    public void updateTimeOut(int timeOut) {

        // Moving to 0 puts this app in the first slot and renumbers every other entry by array
        // order: entries A, self, B become A 3000, self 0, B 6000. Nothing happens if the timeout
        // is already 0, and a missing or unparsable cached list is silently ignored.
        if (timeOut == 0) {
            //颠覆当前设置
            if (currentTimeOutMillis != 0) {
                try {
                    JSONObject resultJsonObj = new JSONObject(negotiationResult);
                    JSONArray jsonArray = resultJsonObj.getJSONArray("array");
                    int len = jsonArray.length();
                    JSONObject itemJson;
                    int totalLen = 3000;
                    boolean find = false;
                    for (int i = 0; i < len; i++) {
                        itemJson = (JSONObject) jsonArray.get(i);

                        if (itemJson.getInt("appid") == appId) {
                            find = true;
                            itemJson.put("timeout", 0);
                            currentTimeOutMillis = timeOut;
                        } else {
                            itemJson.put("timeout", totalLen);
                            totalLen += 3000;
                        }
                    }
                    // With IMChannel.a_3 set, a WXRuntimeException is thrown; otherwise the
                    // message is logged. In either case no broadcast is sent.
                    if (!find) {
                        String msg = "not find jsonitem appid=" + appId + " json=" + negotiationResult;
                        if (IMChannel.a_3) {
                            throw new WXRuntimeException(msg);
                        } else {
                            Logger.e(TAG, msg);
                        }
                    } else {
                        broadcastNegotiation(resultJsonObj.toString());
                    }
                } catch (Exception e) {
                }
            }
        } else if (timeOut == Integer.MAX_VALUE) {
            //停止服务
            if (currentTimeOutMillis != Integer.MAX_VALUE) {
                // The cached list must parse here; on any failure the app is still marked paused
                // by the catch below.
                JSONObject resultJsonObj;
                try {
                    resultJsonObj = new JSONObject(negotiationResult);
                    JSONArray jsonArray = resultJsonObj.getJSONArray("array");
                    JSONArray newJsonArray = new JSONArray();
                    // Leaving from slot 0 drops this app's entry and moves every other timeout
                    // down by 3000, keeping values that would go negative. With self at 0 and
                    // others at 3000 and 6000, the others become 0 and 3000; another entry at 0
                    // stays 0.
                    if (currentTimeOutMillis == 0) {
                        boolean find = false;
                        int len = jsonArray.length();
                        JSONObject itemJson;
                        for (int i = 0; i < len; i++) {
                            itemJson = (JSONObject) jsonArray.get(i);
                            if (itemJson.getInt("appid") == appId) {
                                find = true;
                            } else {
                                int timeout = itemJson.getInt("timeout");
                                timeout -= 3000;
                                if (timeout >= 0) {
                                    itemJson.put("timeout", timeout);
                                }
                                newJsonArray.put(itemJson);
                            }
                        }
                        // Without an entry for this app nothing is broadcast, but the app is still
                        // marked paused below.
                        if (find) {
                            resultJsonObj.put("array", newJsonArray);
                            broadcastNegotiation(resultJsonObj.toString());
                        }
                    } else {
                        // Leaving from a later slot shifts only entries above this app's timeout:
                        // with self at 3000 and others at 0 and 6000, the others become 0 and
                        // 3000.
                        boolean find = false;
                        int len = jsonArray.length();
                        JSONObject itemJson;
                        for (int i = 0; i < len; i++) {
                            itemJson = (JSONObject) jsonArray.get(i);

                            if (itemJson.getInt("appid") == appId) {
                                find = true;
                            } else {
                                if (itemJson.getInt("timeout") > currentTimeOutMillis) {
                                    itemJson.put("timeout", itemJson.getInt("timeout") - 3000);
                                }
                                newJsonArray.put(itemJson);
                            }
                        }
                        if (find) {
                            resultJsonObj.put("array", newJsonArray);
                            broadcastNegotiation(resultJsonObj.toString());
                        }
                    }

                    // Set on both success and failure, so a pause takes effect locally even if the
                    // shared list could not be updated.
                    currentTimeOutMillis = Integer.MAX_VALUE;
                } catch (Throwable e) {
                    currentTimeOutMillis = Integer.MAX_VALUE;
                }
            }
        }

    }

    /**
     * 处理平行化策略的相应 冲突
     */
    private void handleResult(String json) {

        if (IMChannel.a_3) {
            String msg = "handleResult result=" + json;
            Logger.d(TAG, msg);
        }
        // With no list to merge, this app takes the default timeout and nothing is broadcast.
        if (TextUtils.isEmpty(json)) {
            currentTimeOutMillis = getDefaultTimeOut();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("array");
            JSONObject jsonItem = null;
            int len = jsonArray.length();
            Set<Integer> set = new HashSet<Integer>();
            int timeout;
            for (int i = 0; i < len; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item.getInt("appid") == appId) {
                    jsonItem = item;
                } else {
                    set.add(item.getInt("timeout"));
                }
            }

            // The chosen slot is the lowest value, starting at the default and stepping by 3000,
            // that no other app holds. Others at 0 and 3000 give 6000; others at 0 and 6000 give
            // 3000.
            timeout = getDefaultTimeOut();
            while (set.contains(timeout)) {
                timeout += 3000;
            }

            currentTimeOutMillis = timeout;
            // This app's entry is updated in place or appended, and the merged list is cached and
            // broadcast as event 2.
            if (jsonItem == null) {
                jsonItem = new JSONObject();
                jsonArray.put(jsonItem);
            }
            jsonItem.put("appid", appId);
            jsonItem.put("timeout", timeout);
            negotiationResult = jsonObject.toString();
            broadcastNegotiation(negotiationResult);
        } catch (Exception e) {
            Logger.w(TAG, e);
        }
    }

}

/*
 * Base for cloud requests: start() fetches a cloud token first when the account lacks a valid one,
 * then calls the subclass's doRequest. With skipCloud set, requests go out as commands through
 * sendRequest, and replies reach the subclass's onSuccess; otherwise subclasses post over HTTP
 * using the account's key and token. requestToken saves a new token on the account via
 * TokenCallback and then reruns doRequest. decodeResponse turns reply bytes into text, decrypting
 * them when they are not already JSON.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.wxlib.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 漫游请求基类，包括响应解密
 */
public abstract class BaseCloudRequest implements IWxCallback {
    protected static final String TAG = BaseCloudRequest.class.getSimpleName();
    protected AccountInfo request;
    protected IWxCallback callback;
    protected int retryCount;
    protected ChannelTimer timer;
    protected int type;
    /**
     * Copied from the static flag when the request is built, so changing RetCodeHelper.useLocalKey
     * later affects only requests built afterwards.
     */
    protected boolean skipCloud = RetCodeHelper.useLocalKey;
    protected IEgoAccount account;

    public BaseCloudRequest(AccountInfo request, int type, IWxCallback callback) {
        this.request = request;
        this.callback = callback;
        this.account = request.getEgoAccount();
        this.type = type;
    }

    public void onPrepared(boolean ret) {

    }

    /**
     * With retry on, an expired-token reply gets a new token and the request is sent again, up to
     * three times; with it off, the first such reply fails the request.
     */
    public void setNeedRetry(boolean needRetry) {
        // Subclasses test ++retryCount < 3. Starting from 0, that test passes at 1 and 2, so a
        // retrying request refreshes its token at most twice. Starting from 3, the first test
        // gives 4 and fails at once. Left unset, the field starts at 0, so retry is on.
        retryCount = needRetry ? 0 : 3;
    }

    public boolean isSkipCloud() {
        return skipCloud;
    }

    protected abstract void doRequest(boolean isSync);

    /**
     * TokenCallback stores the new key, token and time on the account before this inner callback
     * runs, so the doRequest(false) that follows reads the fresh values. A failed fetch passes its
     * code to the caller with an empty explanation.
     */
    protected void requestToken() {
        BlacklistService.getInstance().getToken(request,
                new TokenCallback(new IWxCallback() {

                    @Override
                    public void onSuccess(Object... arg0) {
                        doRequest(false);
                    }

                    @Override
                    public void onProgress(int arg0) {
                    }

                    @Override
                    public void onError(int code, String explan) {
                        Logger.i(TAG + ".api"  , "request token fail");
                        BaseCloudRequest.this.onError(code, "");
                    }
                }, account), WXType.WXAppTokenType.cloudSync, 10,
                null);
    }

    /**
     * The expire value is in seconds and the token time is in milliseconds. A token taken at
     * 1,000,000 ms with expire 3600 counts as expired from 4,600,000 ms on. If the account throws,
     * the token is treated as expired.
     */
    private boolean isTokenExpired() {
        try {
            return (System.currentTimeMillis() >= account.getCloudTokenTime()
                    + account.getCloudExpire() * 1000l);
        } catch (Exception e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        return true;
    }

    public void start() {
        if(skipCloud) {
            doRequest(false);
            return;
        }
        try {
            // A missing unique key, a missing token or an expired token each lead to a token fetch
            // before anything is sent.
            if (TextUtils.isEmpty(account.getCloudUniqKey())
                    || TextUtils.isEmpty(account.getCloudToken()) || isTokenExpired()) {
                requestToken();
            } else {
                doRequest(false);
            }
        } catch (Exception e) {
            requestToken();
            Logger.w(TAG, e);
            onError(2, "");
        }
    }

    protected void sendRequest(String param) {
        Logger.d(TAG, "param:" + param + " cmd:" + getCommandId());
        // Passes this object as the callback, so the reply string comes back to the subclass's
        // onSuccess.
        CloudRequestSender.sendRequest(request, this, getCommandId(), param);
    }

    protected abstract int getCommandId();

    @Override
    public void onError(int errcode, String explan) {
        if (callback != null) {
            callback.onError(errcode, explan);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    protected String getEncodedUserId() {
        // The encoded id becomes a long user id and is then encoded again by Base64Util;
        // subclasses send the result as the actor.
        String userId = ConversationIdHelper.toLongUserId(request.getEncodedId());
        return Base64Util.fetchEcodeLongUserId(userId);
    }

        /**
         * Returns null for null input. On the skipCloud path the bytes are already UTF-8 text.
         * Otherwise a body that parses as JSON is returned as it is. Any other body is taken as
         * Base64 of AES data, keyed by the MD5 of the account's cloud token. If decoding or
         * decryption fails, the raw bytes are returned as UTF-8.
         */
        protected String decodeResponse(byte[] tcpResponse) {
            String responseStr = null;
            if (tcpResponse != null) {
                if(isSkipCloud()){//直接是utf8的格式
                    try {
                        return new String(tcpResponse, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.w(TAG, e);
                        Logger.e("WxSdk", e.getMessage(), e);
                    }
                 }
            String cloudTokens = null;
            try {
                String plainStr = new String(tcpResponse);
                // The parse only tests whether the body is JSON; the parsed object is discarded.
                new JSONObject(plainStr);
                //当前返回不加密
               return  plainStr;
            }catch(Exception e){
               //当前返回加密,无逻辑
            }
            try {
                String tempStr = null;
                byte[] cloudResponse = android.util.Base64.decode(tcpResponse, 0);
                cloudTokens = account.getCloudToken();
                cloudTokens = FileUtil.md5(cloudTokens);
                byte[] decryptResponse = decryptAes(cloudResponse,
                        cloudTokens);
                if (IMChannel.DEBUG) {
                    Logger.d(TAG, "decryptCloudResponse:"
                            + new String(decryptResponse, "UTF-8"));
                }
                if (decryptResponse != null) {
                    tempStr = new String(decryptResponse, "UTF-8");
                    return tempStr;
                }
            } catch (UnsupportedEncodingException e) {
                Logger.w(TAG, e);
                Logger.e("WxException", e.getMessage(), e);
            } catch (IllegalBlockSizeException e1) {
                Logger.w(TAG, new String(tcpResponse));
                Logger.e("WxException", e1.getMessage(), e1);
            } catch (Exception e2) {
                Logger.e("WxException", e2.getMessage(), e2);
            }
            // Reached when decryption threw or returned null, so the caller still gets the raw
            // body as text.
            try {
                responseStr = new String(tcpResponse, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.w(TAG, e);
                Logger.e("WxException", e.getMessage(), e);
            }
        }
        return responseStr;
    }

    /**
     * Returns null when the cipher cannot be built or the padding does not check out; a wrong
     * block size is thrown on to decodeResponse instead.
     */
    private static byte[] decryptAes(byte[] toBeDeCryptedString, String key)
            throws IllegalBlockSizeException {
        SecretKeySpec keySpec = buildAesKey(key);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] bytes = cipher.doFinal(toBeDeCryptedString);
            return bytes;
        } catch (NoSuchAlgorithmException e) {
            Logger.w(TAG, e);
            Logger.e("WxException", e.getMessage(), e);
        } catch (NoSuchPaddingException e) {
            Logger.w(TAG, e);
            Logger.e("WxException", e.getMessage(), e);
        } catch (BadPaddingException e) {
            Logger.w(TAG, e);
            Logger.e("WxException", e.getMessage(), e);
        } catch (InvalidKeyException e) {
            Logger.w(TAG, e);
            Logger.e("WxException", e.getMessage(), e);
        }
        return null;
    }

    /**
     * The key string is padded with '0' characters or cut so it is exactly 32 characters long. For
     * example, "abc" becomes "abc" followed by 29 zeros, which in ASCII gives a 32-byte key.
     */
    private static SecretKeySpec buildAesKey(String key) {
        if (key == null) {
            key = "";
        }
        StringBuffer buff = new StringBuffer(32);
        buff.append(key);
        while (buff.length() < 32) {
            buff.append("0");
        }
        if (buff.length() > 32)
            buff.setLength(32);
        byte mAESkeys[] = null;
        try {
            mAESkeys = buff.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e("WxException", e.getMessage(), e);
        }
        SecretKeySpec key2 = new SecretKeySpec(mAESkeys, "AES");
        return key2;
    }
}

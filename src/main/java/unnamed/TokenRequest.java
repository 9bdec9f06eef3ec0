/*
 * The base for requests that need an app token. A subclass's doRequest sends the call with the
 * current token and passes this object as the HTTP callback. onSuccess reads the JSON reply:
 * success codes go to the caller's callback, and a token rejection (code 410 or retCode 1) starts
 * retryGetToken. That method fetches a new token through BlacklistService, using the TokenWaiter
 * of its token type so that only one fetch runs at a time. It then reruns doRequest once and
 * stores the reply in result.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;

import org.json.JSONException;
import org.json.JSONObject;

abstract class TokenRequest
  implements IWxCallback, Runnable
{
  protected static final String TAG = TokenRequest.class.getSimpleName();
  private IWxCallback callback;
  protected AccountInfo account;
  private TokenWaiter waiter;
  /**
   * Limits each request object to a single token refetch. It is set before the rerun, so a second
   * rejection during the rerun fails with 255 instead of looping.
   */
  private boolean retried;
  private WXType.WXAppTokenType tokenType;
  /**
   * Holds the reply of the rerun done in retryGetToken; subclasses may return it in place of the
   * first attempt's bytes.
   */
  protected byte[] result;

  protected TokenRequest(AccountInfo account, WXType.WXAppTokenType tokenType, IWxCallback callback)
  {
    this.account = account;
    this.callback = callback;
    this.tokenType = tokenType;
    this.waiter = TokenWaiter.getInstance(tokenType);
  }

  public void onSuccess(Object[] arr)
  {
    // A missing caller callback, or an array with anything other than exactly one element, is
    // reported as error 11.
    if ((this.callback == null) || (arr == null) || (arr.length != 1)) {
      onError(11, "");
      return;
    }
    String res = null;
    res = (String)arr[0];
    Logger.i(TAG, getTag() + "  result:" + res);

    if (TextUtils.isEmpty(res)) {
      onError(11, "");
      return;
    }

    try
    {
      JSONObject resMap = new JSONObject(res);
      if (resMap == null) {
        onError(11, "");
        return;
      }
      if (resMap.has("code")) {
        int code = resMap.getInt("code");
        // Both 200 and 0 count as success, under either the code or the retCode key. A reply with
        // neither key is passed on as a success.
        if ((code == 200) || (0 == code)) {
          this.callback.onSuccess(new Object[] { res });
        }
        else if (410 == code) {
          retryGetToken();
        }
        else
        {
          // The error text comes from data first, then from msg; with neither, the description is
          // empty.
          String error = "";
          if (resMap.has("data")) {
            error = resMap.getString("data");
          }
          else if (resMap.has("msg")) {
            error = resMap.getString("msg");
          }
          onError(code, error);
        }
      } else if (resMap.has("retCode")) {
        int code = resMap.getInt("retCode");
        if ((0 == code) || (200 == code)) {
          this.callback.onSuccess(new Object[] { res });
        }
        else if (1 == code) {
          retryGetToken();
        }
        else
        {
          String error = "";
          if (resMap.has("data")) {
            error = resMap.getString("data");
          }
          else if (resMap.has("msg")) {
            error = resMap.getString("msg");
          }
          onError(code, error);
        }
      } else {
        this.callback.onSuccess(new Object[] { res });
      }
    } catch (JSONException e) {
      Logger.w(TAG, e);
      onError(11, "");
    }
  }

  protected abstract String getTag();

  public void onError(int errCode, String description)
  {
    if (this.callback != null)
      this.callback.onError(errCode, description);
  }

  protected void retryGetToken()
  {
    if (this.retried) {
      onError(255, "");
      return;
    }
    try
    {
      // await returns true only for the first caller since the last notify, and that caller does
      // the fetch. Later callers wait up to 10 s inside await and then rerun with whatever token
      // is cached.
      if (this.waiter.await()) {
        Logger.d(TAG, "ReqGetToken retry:" + getTag());
        BlacklistService.getInstance().getToken(this.account, new TokenFetchCallback(), this.tokenType, 10, null);
        // Blocks until TokenFetchCallback notifies or 10 s pass. The token that callback saved in
        // TokenCache is what the rerun picks up.
        this.waiter.waitForNotify();
      }
    } catch (InterruptedException e) {
      Logger.w(TAG, e);
      Logger.e("WxException", e.getMessage(), e);
    }
    // Set even when the wait was interrupted, so the rerun happens once in every case.
    this.retried = true;
    this.result = doRequest();
  }

  public void run()
  {
    // When the request runs as a Runnable, the returned bytes are dropped and results reach the
    // caller only through the callbacks.
    doRequest();
  }

  protected abstract byte[] doRequest();

  public void onProgress(int process)
  {
    if (this.callback != null)
      this.callback.onProgress(process);
  }

  class TokenFetchCallback
    implements IWxCallback
  {
    private TokenFetchCallback()
    {
    }

    public void onSuccess(Object[] arr)
    {
      if ((arr != null) && (arr.length == 1)) {
        ImRspGetToken res = (ImRspGetToken)arr[0];
        if (res != null) {
          Logger.d(TokenRequest.TAG, "ReqGetToken retcode:" + res.getRetcode() + " type:" + res.getType());
        }
        if (res != null) {
          String token = res.getToken();
          if (!TextUtils.isEmpty(token)) {
            try {
              // The token field is itself a JSON string. A wx_web_token key makes it a web token;
              // otherwise uniqkey together with token makes a uniq pair, which is saved only when
              // an account is set.
              JSONObject json = new JSONObject(token);
              if (json != null) {
                if (json.has("wx_web_token")) {
                  String webToken = json.getString("wx_web_token");
                  // optInt gives 0 for a missing expire. That stores an expiry equal to the
                  // current server time, so the token reads as expired from then on.
                  int expire = json.optInt("expire");
                  TokenCache.getInstance().saveWebToken(TokenRequest.this.account, webToken, expire);
                } else if ((json.has("uniqkey")) && (json.has("token")) && (TokenRequest.this.account != null)) {
                  String uniqKey = json.optString("uniqkey");
                  String uniqToken = json.optString("token");
                  int expire = json.optInt("expire");
                  TokenCache.getInstance().saveUniqToken(TokenRequest.this.account, uniqKey, uniqToken, expire);
                }
              }
            } catch (JSONException e) {
              Logger.e("WxException", e.getMessage(), e);
            }
          }
        }
      }
      // Waiters are released on every outcome, including empty or unparsable replies, so blocked
      // requests do not sit out the full timeout.
      try {
        TokenRequest.this.waiter.notifyWaiters();
      } catch (InterruptedException e) {
        Logger.e("WxException", e.getMessage(), e);
      }
    }

    /**
     * Releases the waiters just as success does; the failure is only logged, so each rerun uses
     * whatever token is still cached.
     */
    public void onError(int errCode, String description) {
      Logger.d(TokenRequest.TAG, "ReqGetToken onError:" + errCode + " " + description);
      try {
        TokenRequest.this.waiter.notifyWaiters();
      } catch (InterruptedException e) {
        Logger.e("WxException", e.getMessage(), e);
      }
    }

    public void onProgress(int progress)
    {
    }
  }
}

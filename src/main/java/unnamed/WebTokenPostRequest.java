/*
 * Sends a form POST that carries the account's current web token through TokenCheckPost, with this
 * request acting as the post's callback. doRequest writes the cached token into the params just
 * before sending. onError turns codes 400 and 410 into a token refetch, while every other code
 * goes to TokenRequest's normal handling.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

public final class WebTokenPostRequest extends TokenRequest {
  /**
   * The caller owns this map. The constructor and doRequest both put the wx_web_token entry into
   * it, so an unmodifiable map would throw.
   */
  private Map<String, String> params;
  private Map<String, String> extraParams;
  private String tag;

  public WebTokenPostRequest(AccountInfo account, String tag, Map<String, String> params, Map<String, String> extraParams, IWxCallback callback) {
    super(account, WXType.WXAppTokenType.webToken, callback);
    this.params = params;
    this.extraParams = extraParams;
    this.tag = tag;
    // Guarantees the key exists, so TokenCheckPost answers locally with code 410 instead of
    // sending an empty token.
    if (TextUtils.isEmpty((String)this.params.get("wx_web_token")))
      this.params.put("wx_web_token", "wrongWebToken");
  }

  protected String getTag()
  {
    return this.tag;
  }

  protected byte[] doRequest() {
    if (this.account != null)
    {
      // Overrides any caller token; getWebToken gives the placeholder when nothing is stored or it
      // has expired.
      this.params.put("wx_web_token", TokenCache.getInstance().getWebToken(this.account));
    }

    // This request is passed as the callback, so replies and errors from the post come back
    // through onError and the inherited callback methods.
    byte[] bs = new TokenCheckPost(this.params, this.extraParams, this, this.tag).execute();

    // If the inherited result field was filled while the post ran, that value is returned instead
    // of the bytes the post returned.
    if (this.result != null) {
      return this.result;
    }

    return bs;
  }

  public void onError(int errCode, String errMsg)
  {
    switch (errCode)
    {
    // Both 400 and 410 count as an expired token and start the single retry.
    case 400:  
    case 410:  
      this.retryGetToken();
      Logger.d(TAG, "token expiress, start retry.");
      break;
    default:
      super.onError(errCode, errMsg);
    }
  }
}

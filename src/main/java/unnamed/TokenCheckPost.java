/*
 * A POST request that answers locally when its parameters hold one of the marker values TokenCache
 * uses for a missing or expired token. These are sign_key "dumyKey" and wx_web_token
 * "wrongWebToken". In either case the fixed code-410 reply goes to the callback and its bytes are
 * returned without sending anything, so the caller's token retry starts at once. sign_key is
 * checked first, and a request carrying neither marker is sent through HttpRequestPost.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.http.HttpRequestPost;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TokenCheckPost extends HttpRequestPost
{
  public TokenCheckPost(Map<String, String> params, Map<String, String> extraParams, IWxCallback callback, String timeTag)
  {
    super(params, extraParams, callback, timeTag);
  }

  public TokenCheckPost(Map<String, String> params, String url)
  {
    super(params, url);
  }

  protected byte[] doUploadHttpPost() {
    return super.doUploadHttpPost();
  }

  public byte[] execute()
  {
    if ((this.params != null) && (this.params.containsKey("sign_key")))
    {
      String sign_key = (String)this.params.get("sign_key");
      // TextUtils.isEmpty also covers a key that is present but mapped to null, which is then sent
      // normally.
      if ((!TextUtils.isEmpty(sign_key)) && (sign_key.equals("dumyKey")))
      {
        if (this.jsonInterpret != null) {
          this.jsonInterpret.onSuccess(new Object[] { "{\"msg\":\"token校验失败\",\"code\":410}" });
        }
        try {
          return "{\"msg\":\"token校验失败\",\"code\":410}".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          Logger.e("WxException", e.getMessage(), e);
        }
      }
    }
    if ((this.params != null) && (this.params.containsKey("wx_web_token")))
    {
      String token = (String)this.params.get("wx_web_token");
      if ((!TextUtils.isEmpty(token)) && (token.equals("wrongWebToken")))
      {
        if (this.jsonInterpret != null) {
          this.jsonInterpret.onSuccess(new Object[] { "{\"msg\":\"token校验失败\",\"code\":410}" });
        }
        try {
          return "{\"msg\":\"token校验失败\",\"code\":410}".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          Logger.e("WxException", e.getMessage(), e);
        }
      }
    }
    return super.execute();
  }
}

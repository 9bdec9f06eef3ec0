/*
 * A GET request that answers locally, without sending anything, when the kvs map obtained from the
 * URL gives wx_web_token the value "wrongWebToken". In that case it passes the fixed code-410 JSON
 * reply to the callback and also returns its bytes, so a TokenRequest reacts by fetching a new
 * token. Any other URL goes through the normal HttpRequestGet.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.http.HttpRequestGet;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TokenCheckGet extends HttpRequestGet
{
  public TokenCheckGet(String url, Map<String, String> params, IWxCallback callback)
  {
    super(url, params, callback);
  }

  public TokenCheckGet(String url, String timeTag, Map<String, String> params, IWxCallback callback) {
    super(url, timeTag, params, callback);
  }

  public byte[] execute()
  {
    Map<String, String> kvs = CloudChatSyncUtil.a(this.url);
    if ((kvs != null) && (kvs.containsKey("wx_web_token")))
    {
      String token = (String)kvs.get("wx_web_token");
      if ((!TextUtils.isEmpty(token)) && (token.equals("wrongWebToken")))
      {
        if (this.jsonInterpret != null) {
          this.jsonInterpret.onSuccess(new Object[] { "{\"msg\":\"token校验失败\",\"code\":410}" });
        }
        try {
          // UTF-8 is always supported, so this return is the path taken. Only if encoding failed
          // would the code fall through to the real request.
          return "{\"msg\":\"token校验失败\",\"code\":410}" .getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
          Logger.e("WxException", e.getMessage(), e);
        }
      }
    }

    return super.execute();
  }
}

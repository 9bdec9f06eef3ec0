/*
 * Sends a URL with caller-supplied headers through WebTokenResourceRequest.execute and adds the
 * account's cached web token as the wx_web_token header. The headers map is changed in place, so
 * it must be non-null and mutable whenever an account is present.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

public class SimpleWebTokenRequest extends WebTokenBaseRequest {

	private String url;
	private Map<String, String> headers;

	public SimpleWebTokenRequest(AccountInfo loginAccount, String url, Map<String, String> headers, IWxCallback callback) {
		super(loginAccount, WXType.WXAppTokenType.webToken, callback);
		this.url = url;
		this.headers = headers;
		if(loginAccount != null) {
			String webToken = TokenCache.getInstance().getWebToken(loginAccount);
			// An empty cached token at construction is replaced by a placeholder value.
			if(TextUtils.isEmpty(webToken)) {
        		this.headers.put("wx_web_token", "wrongWebToken");
        	} else {
        		this.headers.put("wx_web_token", webToken);
        	}
		}
	}
	
	@Override
	public byte[] execute() {
		// The token is read again at send time so a token cached after construction is used; here
		// an empty token is sent as is, without the placeholder.
		if(account != null) {
			String webToken = TokenCache.getInstance().getWebToken(account);
			headers.put("wx_web_token", webToken);
		}
		WebTokenResourceRequest resourceRequest = new WebTokenResourceRequest(url, headers, this);
		byte[] response = resourceRequest.execute();
		// A non-null inherited result takes precedence over the bytes returned by the resource
		// request.
		if(result != null) {
            response = result;
        }
		return response;
	}

	@Override
	protected String getUrl() {
		return url;
	}
}

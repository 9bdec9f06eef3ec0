/*
 * Makes web token requests in two modes: execute loads a resource into memory through
 * requestResource, and downloadBigResource writes one to savePath through requestBigResource. Both
 * refresh the wx_web_token header from TokenCache just before sending, writing into the caller's
 * headers map. savePath stays null with the four-argument constructor.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

public class WebTokenRequest extends WebTokenBaseRequest {

	private String url;
	private Map<String, String> headers;
	private String savePath;

	public WebTokenRequest(AccountInfo loginAccount, String url, Map<String, String> headers, IWxCallback callback) {
		super(loginAccount, WXType.WXAppTokenType.webToken, callback);
		setParams(url, headers);
	}

	public WebTokenRequest(AccountInfo loginAccount, String url, String savePath, Map<String, String> headers, IWxCallback callback) {
		super(loginAccount, WXType.WXAppTokenType.webToken, callback);
		setParams(url, headers);
		this.savePath = savePath;
	}

	/**
	 * Reads the inherited account field, not a constructor argument, so it runs after super.
	 */
	private void setParams(String url, Map<String, String> headers) {
		this.url = url;
		this.headers = headers;
		if(account != null) {
			String webToken = TokenCache.getInstance().getWebToken(account);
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
		// The token is re-read at send time; an empty token is sent as is here, without the
		// placeholder.
		if(account != null) {
			String webToken = TokenCache.getInstance().getWebToken(account);
			headers.put("wx_web_token", webToken);
		}
		WebTokenResourceRequest resourceRequest = new WebTokenResourceRequest(url, headers, this);
		byte[] response = resourceRequest.requestResource();
		
		// A non-null inherited result takes precedence over the bytes returned by requestResource.
		if(result != null) {
		    response = result;
		}
		return response;
	}
	
	/**
	 * Returns whatever requestBigResource reports; no bytes are returned for this mode.
	 */
	public boolean downloadBigResource() {
		if(account != null) {
			String webToken = TokenCache.getInstance().getWebToken(account);
			headers.put("wx_web_token", webToken);
		}
		WebTokenResourceRequest resourceRequest = new WebTokenResourceRequest(url, savePath, headers, this);
		return resourceRequest.requestBigResource();
	}

	@Override
	protected String getUrl() {
		return url;
	}
}

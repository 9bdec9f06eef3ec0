/*
 * Adapts a TokenRequest to subclasses that fetch a resource themselves. The token machinery's
 * doRequest simply calls execute, and the request's tag is the subclass's URL. A subclass supplies
 * both execute and getUrl.
 */
package unnamed;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Base of the requests that fetch a resource with the account's web token in their headers
 * (execute). As with every TokenRequest, a token-failure reply fetches a new token once and runs
 * the request again.
 */
public abstract class WebTokenBaseRequest extends TokenRequest {

    protected WebTokenBaseRequest(AccountInfo account, WXType.WXAppTokenType tokenType,
                                  IWxCallback callback) {
        super(account, tokenType, callback);
    }

    /** Fetches the resource; returns its bytes, or null. */
    public abstract byte[] execute();

    protected abstract String getUrl();

    @Override
    protected byte[] doRequest() {
        return execute();
    }

    @Override
    protected String getTag() {
        return getUrl();
    }
}

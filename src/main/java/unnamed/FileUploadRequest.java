/*
 * Uploads a file, with a ChunkPosition, to a URL under a web token, relying on TokenRequest to
 * fetch a new token when needed. The constructor and doRequest write wx_web_token straight into
 * the params map the caller passed in. On each attempt, doRequest hands the upload to
 * ChunkUploader with this object as its callback. onError then chooses the next step: code 410
 * fetches a new token and reruns, codes 997 and 205 resend, and every other code goes to the
 * caller.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.upload.ChunkPosition;

import java.io.File;
import java.util.Map;

public class FileUploadRequest extends TokenRequest {
    private static final String TAG3 = FileUploadRequest.class.getSimpleName();
    private String url;
    private File file;
    private Map<String, String> params;
    private ChunkPosition chunk;

    /**
     * Both the 997 and 205 branches increment this one counter, so their resends together stay
     * within a single limit of three.
     */
    private int reconnectCount;

    public FileUploadRequest(AccountInfo account, String url, File file, Map<String, String> params, ChunkPosition chunk, IWxCallback callback) {
        super(account, WXType.WXAppTokenType.webToken, callback);
        this.chunk = chunk;
        this.url = url;
        this.file = file;
        this.params = params;
        // Same placeholder rule as WebTokenPostRequest: TokenCheckPost answers it locally with code
        // 410.
        if (TextUtils.isEmpty((String)this.params.get("wx_web_token")))
            this.params.put("wx_web_token", "wrongWebToken");
    }

    protected String getTag()
    {
        return this.url;
    }

    protected byte[] doRequest()
    {
        // The token is read again on every attempt so that a token saved during a retry takes the
        // place of the old one. TokenCache returns "wrongWebToken" when nothing is cached or the
        // token has expired.
        if (this.account != null)
            this.params.put("wx_web_token", TokenCache.getInstance().getWebToken(this.account));
        return new ChunkUploader(this.url, this.file, this.params, this.chunk, this).upload();
    }

    public void onError(int errCode, String description)
    {
        if (errCode == 410) {
            super.retryGetToken();
            Logger.d(TAG3, "token expiress, start retry.");
        }
        else if (errCode == 997) {
            // The increment happens after the check: counts 0, 1 and 2 pass and resend, and the
            // fourth failure, at count 3, is passed to the caller.
            if (this.reconnectCount++ < 3) {
                Logger.w(TAG3, "reconnect for " + this.reconnectCount);
                doRequest();
            }
            else {
                super.onError(errCode, description);
            }
        }
        else if (errCode == 205) {
            // 205 resends on the same shared counter, then reports.
            if (this.reconnectCount++ < 3) {
                doRequest();
            }
            else {
                super.onError(errCode, description);
            }
        }
        else
            super.onError(errCode, description);
    }
}

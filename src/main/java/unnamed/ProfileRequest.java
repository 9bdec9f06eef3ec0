/*
 * Sends a POST that uses a sign token for a tag-labelled parameter map. When an account is set,
 * FileUtil.signParams replaces the map on every attempt, so a rerun after a token fetch is signed
 * again.
 */
package unnamed;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

public class ProfileRequest extends TokenRequest {

	private Map<String, String> params;
	private String tag;

	public ProfileRequest(AccountInfo account, String tag,
			Map<String, String> params, IWxCallback callback) {
		super(account, WXType.WXAppTokenType.signToken, callback);
		this.params = params;
		this.tag = tag;
	}

	@Override
	protected String getTag() {
		return tag;
	}

	@Override
	protected byte[] doRequest() {
		if (account != null) {
			params = FileUtil.signParams(account, params);
		}

		byte[] bs = new TokenCheckPost(params, null, this, tag).execute();

		// This is set when a rejected token made retryGetToken rerun doRequest through the
		// callback. The reply of that rerun is returned instead of bs.
		if (result != null) {
			return result;
		}

		return bs;
	}

}

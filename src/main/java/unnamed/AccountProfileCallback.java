/*
 * Adapts a raw string callback into a profile callback: a single JSON string result is parsed by
 * AccountProfileParser for the given account, and the parsed profile is passed to the wrapped
 * callback, while errors pass straight through.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class AccountProfileCallback implements IWxCallback {
	private IWxCallback callback;
	private AccountInfo account;
	private static final String logTag = AccountProfileCallback.class
			.getSimpleName();

	public AccountProfileCallback(IWxCallback callback, AccountInfo account) {
		this.callback = callback;
		this.account = account;
	}

	@Override
	public void onSuccess(Object... result) {
		boolean ret = false;
		// The do-while(false) block lets each check break to one shared failure path. That path
		// reports error code 11 with an empty description when the result is null, has other than
		// one element, is a null string or fails to parse.
		do {
			if (result == null || result.length != 1) {
				break;
			}
			String strResult = (String) result[0];
			if (strResult == null) {
				break;
			}
			Logger.d(logTag, "AccountProfileJsonInterpret:" + strResult);
			AccountProfileParser accountProfileJsonInterpret = new AccountProfileParser(
					account);
			if (accountProfileJsonInterpret.unpackData(strResult) != 0) {
				break;
			}
			ret = true;
			if (null != this.callback) {
				callback.onSuccess(accountProfileJsonInterpret.getProfile());
			}

		} while (false);

		if (!ret) {
			onError(11, "");

		}
	}

	@Override
	public void onError(int errCode, String description) {
		if (null != this.callback) {
			callback.onError(errCode, description);
		}
	}

	@Override
	public void onProgress(int progress) {

	}

}

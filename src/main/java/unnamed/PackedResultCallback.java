package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Wraps another callback and turns a single packed string result into a ProfileContact before
 * handing it on; a null wrapped callback is allowed and simply gets nothing.
 */
public class PackedResultCallback implements IWxCallback {

	private IWxCallback callback;

	public PackedResultCallback(IWxCallback callback) {
		this.callback = callback;
	}

	public void onSuccess(Object... result) {
		if (result != null && result.length == 1 && result[0] instanceof String) {
			ContactInfoPacker parser = new ContactInfoPacker();
			if (parser.unpackData((String) result[0]) == 0) {
				ProfileContact pr = parser.getProfile();
				if (null != callback) {
					callback.onSuccess(pr);
				}
				return;
			}
		}
		// Reached for a wrong result shape or when unpackData does not return 0; both cases report
		// error code 11.
		onError(11, "");
	}

	public void onError(int code, String info) {
		if (null != callback) {
			callback.onError(code, info);
		}
	}

	public void onProgress(int progress) {
		if (null != callback) {
			callback.onProgress(progress);
		}
	}
}

/*
 * Unwraps an ImRspCommoncmd reply for a delegate callback. A single reply with non-empty text
 * reaches onSuccess as that string; any other shape becomes onError with code 0.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;

/**
 * 封装了CommonCmd的回调
 *
 */
public class CommonCmdCallback implements com.alibaba.mobileim.channel.event.IWxCallback {
	
	private static String tag = CommonCmdCallback.class.getSimpleName();

	/**
	 * May be null; every forward checks for that, so a null delegate silently drops results.
	 */
	private IWxCallback delegate;

	public CommonCmdCallback(IWxCallback callback) {
		delegate = callback;
	}
	@Override
	public void onSuccess(Object... arg0) {
		if(arg0 != null && arg0.length == 1) {
			if(arg0[0] instanceof ImRspCommoncmd) {
				ImRspCommoncmd rsp = (ImRspCommoncmd) arg0[0];
				if(TextUtils.isEmpty(rsp.getRsp())) {
					Logger.e(tag, "rsp getRsp is empty");
					if(delegate != null) delegate.onError(0, "rsp getRsp is empty");
					return;
				}
				// A non-zero retcode is only logged. The reply text still goes to onSuccess, and
				// the delegate reads its own status from the body.
				if(rsp.getRetcode() != 0) {
					Logger.e(tag, "rsp retcode is "+rsp.getRetcode());
				}
				if(delegate != null) {
					delegate.onSuccess(rsp.getRsp());
				}
			} else {
				Logger.e(tag, "result type is err");
				if(delegate != null) delegate.onError(0, "result type is err");
			}
		} else {
			Logger.e(tag, "result is err");
			if(delegate != null) {
				delegate.onError(0, "result error");
			}
		}
	}

	@Override
	public void onError(int errCode, String explan) {
		if(delegate != null) {
			delegate.onError(errCode, explan);
		}
	}

	@Override
	public void onProgress(int arg0) {
		if(delegate != null) {
			delegate.onProgress(arg0);
		}
	}

}

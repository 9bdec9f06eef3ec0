/*
 * Turns a raw channel response into an IWxCallback result. Success and failure both funnel into
 * handleResponse, which first checks that the response's command id matches the one this callback
 * was built for. For a success that carries data, it then creates a fresh packer of the given
 * class by reflection and lets it unpack the bytes. The caller receives onSuccess with the filled
 * packer, or onError with a code.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.service.IIChannelCallback;

public class ResponseCallback implements IIChannelCallback {
	private static final String TAG = ResponseCallback.class.getSimpleName();

	private final IWxCallback callback;
	private final int cmdId;
	private final Class<? extends ItfPacker> packerClass;

	public ResponseCallback(IWxCallback callback, int cmdId, Class<? extends ItfPacker> packerClass) {
		this.callback = callback;
		this.cmdId = cmdId;
		this.packerClass = packerClass;
	}

	@Override
	public void ResponseSuccess(int cd, byte[] data) {
		handleResponse(cd,data,true,0);
	}

	@Override
	public void ResponseFail(int cd, int code, byte[] msg) {
		Logger.d(TAG + ".api","" + cd + " ResponseFail, errcode:" + code);
		handleResponse(cd,null,false, code);

	}
	private void handleResponse(int cd, byte[] data, boolean success, int code){
		ItfPacker packer = null;
		Logger.d(TAG + ".api","cmdid:" + cd + " state: " + success);
		// A response for any other command id is reported as onError(3, "") whatever its outcome.
		if (cd == cmdId) {
			if (data != null && packerClass != null) {
				try {
					// newInstance needs an accessible no-argument constructor; if it throws, the
					// response is treated as failed.
					packer = packerClass.newInstance();
					if (null==packer)
						success = false;
					else if (0!=packer.unpackData(data)) {
						success = false;
						packer = null;
					}

				} catch (IllegalAccessException e) {
					Logger.w(TAG + ".api", "IllegalAccessException", e);
					Logger.e("WxException",e.getMessage(),e);
					success = false;
				} catch (InstantiationException e) {
					Logger.w(TAG + ".api", "InstantiationException", e);
					Logger.e("WxException",e.getMessage(),e);
					success = false;
				}
			}

			// With no data or no packer class, a success still calls onSuccess, but with a null
			// packer.
			if (success) {
				if (callback != null) {
					callback.onSuccess(packer);

					if(packer instanceof ImRspTribe)
					{
						if(IMChannel.a_3)
							Logger.d(TAG + "@tribe", "Retcode = "  + ((ImRspTribe)packer).getRetcode());
						if(IMChannel.a_3)
							Logger.d(TAG + "@tribe", "RspData = "  + ((ImRspTribe)packer).getRspData());
						if(IMChannel.a_3)
							Logger.d(TAG + "@tribe", "Operation = "  + ((ImRspTribe)packer).getOperation());
					}
					
					if(packer instanceof CascRspSiteApp)
					{
						CascRspSiteApp cascRspSiteApp = (CascRspSiteApp)packer;
						if(IMChannel.a_3)
							Logger.d(TAG, "cascRspSiteApp.retCode:"+cascRspSiteApp.getRetcode());
						if(IMChannel.a_3)
							Logger.d(TAG, "cascRspSiteApp.rspData:"+cascRspSiteApp.getRspData());
					}
				}
			} else {
				if (callback != null) {
					callback.onError(code, "");
				}
			}
		} else {
			if (callback != null) {
				callback.onError(3, "");
			}
		}
	}
}

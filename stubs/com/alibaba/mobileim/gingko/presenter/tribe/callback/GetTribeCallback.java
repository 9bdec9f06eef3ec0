// Stands in for the IM library's GetTribeCallback (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.TribeInfoItem;
import unnamed.TribeInfoResponse;

/**
 * Reads the reply of a tribe-list request ({"tribes":[tribe, ...]} in an ImRspTribe) and hands the
 * tribes to the listener.
 */
public class GetTribeCallback implements IWxCallback {

	private final IWxCallback callback;
	private final GetTribeListner listener;

	/** The callback, when given, is also told the outcome. */
	public GetTribeCallback(IWxCallback callback, GetTribeListner listener) {
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... result) {
		if (result == null || result.length == 0 || !(result[0] instanceof ImRspTribe)) {
			onError(11, "no tribe list");
			return;
		}
		String data = ((ImRspTribe) result[0]).getRspData();
		List<TribeInfoItem> tribes = new ArrayList<>();
		try {
			JSONArray array = new JSONObject(data == null ? "{}" : data).optJSONArray("tribes");
			for (int i = 0; array != null && i < array.length(); i++) {
				TribeInfoResponse response = new TribeInfoResponse();
				if (response.unpackData(array.getJSONObject(i).toString()) == 0) {
					tribes.add(response.getTribeInfoData());
				}
			}
		} catch (JSONException e) {
			onError(11, "bad tribe list");
			return;
		}
		if (listener != null) {
			listener.onFinish(true, tribes, 0, data);
		}
		if (callback != null) {
			callback.onSuccess(tribes);
		}
	}

	@Override
	public void onError(int code, String info) {
		if (listener != null) {
			listener.onFinish(false, null, code, info);
		}
		if (callback != null) {
			callback.onError(code, info);
		}
	}

	@Override
	public void onProgress(int progress) {
		if (callback != null) {
			callback.onProgress(progress);
		}
	}

	/**
	 * Told the tribes of the account, or that the request failed.
	 */
	public interface GetTribeListner {

		void onFinish(boolean success, List<TribeInfoItem> tribes, int code, String result);
	}
}

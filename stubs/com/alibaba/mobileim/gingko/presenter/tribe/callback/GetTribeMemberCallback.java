// Stands in for the IM library's GetTribeMemberCallback (outside code that can't be had).
package com.alibaba.mobileim.gingko.presenter.tribe.callback;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.TribeCache;

/**
 * Reads the reply of a tribe-members request ({"tid","members":[{"uid","nick","role"}]} in an
 * ImRspTribe), keeps each member's nick in the tribe cache and hands the members to the listener.
 */
public class GetTribeMemberCallback implements IWxCallback {

	private final TribeCache tribeCache;
	private final long tribeId;
	private final GetTribeMemberListener listener;

	public GetTribeMemberCallback(TribeCache tribeCache, long tribeId, GetTribeMemberListener listener) {
		this.tribeCache = tribeCache;
		this.tribeId = tribeId;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... result) {
		if (result == null || result.length == 0 || !(result[0] instanceof ImRspTribe)
				|| ((ImRspTribe) result[0]).getRetcode() != 0) {
			onError(11, "no tribe members");
			return;
		}
		String data = ((ImRspTribe) result[0]).getRspData();
		List<WXTribeMember> members = new ArrayList<>();
		try {
			JSONArray array = new JSONObject(data == null ? "{}" : data).optJSONArray("members");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				WXTribeMember member = new WXTribeMember(json.getString("uid"));
				member.setTribeId(tribeId);
				member.setRole(json.optString("role"));
				String nick = json.optString("nick");
				member.setTribeNick(nick);
				if (tribeCache != null && !TextUtils.isEmpty(nick)) {
					tribeCache.putMemberNick(member.getUid(), tribeId, nick);
				}
				members.add(member);
			}
		} catch (JSONException e) {
			onError(11, "bad tribe members");
			return;
		}
		if (listener != null) {
			listener.onFinish(members, 0, null);
		}
	}

	@Override
	public void onError(int code, String info) {
		if (listener != null) {
			listener.onFinish(null, code, info);
		}
	}

	@Override
	public void onProgress(int progress) {
	}

	/**
	 * Told the members of the tribe, or (with null members) why the request failed.
	 */
	public interface GetTribeMemberListener {

		void onFinish(List<WXTribeMember> members, int code, String info);
	}
}

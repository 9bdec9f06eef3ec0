/*
 * Adds the audio message's file size, play time and MIME type, each stored as a string, to the
 * argument object that the base creator fills first.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.args.ArgCreator;

import org.json.JSONException;
import org.json.JSONObject;

class AudioArgCreator extends BaseArgCreator implements ArgCreator {
	@Override
	public JSONObject createArgs(AccountInfo info, String userId, IMsg msg, boolean isHttpsEnabled) {
		super.createArgs(info, userId, msg, isHttpsEnabled);
		try {
			// The cast assumes msg is an IAudioMsg, since the factory only picks this creator for
			// message type 2.
			IAudioMsg audioMsg = (IAudioMsg) msg;
			args.put("size", String.valueOf(audioMsg.getFileSize()));
			args.put("duration",
					String.valueOf(audioMsg.getPlayTime()));
			// A null or empty MIME type throws IllegalArgumentException, which the JSONException
			// handler does not catch; size and duration are already in args by then.
			if (TextUtils.isEmpty(audioMsg.getMimeType())){
				throw new IllegalArgumentException("语音消息上传mimeType不能为空， IAudioMsg#getMimeType()");
			}
			args.put("suffix", audioMsg.getMimeType());
		} catch (JSONException e) {
			Logger.e(AudioArgCreator.class.getSimpleName(),e.toString());
		}
		
		return args;
	}

}

/*
 * Relies on the base creator to fill the shared args object, then adds the image fields to it as
 * strings. The message must be an IImageMsg, or the cast throws.
 */
package unnamed;

import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the picture fields size, width, height and suffix to the base arguments.
 */
class PicArgCreator extends BaseArgCreator {

    @Override
    public JSONObject createArgs(AccountInfo info, String userId, IMsg msg, boolean isTribe) {
        super.createArgs(info, userId, msg, isTribe);
        try {
            IImageMsg imageMsg = (IImageMsg) msg;
            args.put("size", String.valueOf(imageMsg.getFileSize()));
            args.put("width", String.valueOf(imageMsg.getWidth()));
            args.put("height", String.valueOf(imageMsg.getHeight()));
            args.put("suffix", imageMsg.getMimeType());
        } catch (JSONException e) {
            Logger.e(PicArgCreator.class.getSimpleName(), e.toString());
        }
        return args;
    }
}

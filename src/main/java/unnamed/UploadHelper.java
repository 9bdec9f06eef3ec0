package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;

import java.util.HashMap;
import java.util.List;

/**
 * Thin static entry points that forward chunk uploads to ChannelManager.
 */
public class UploadHelper {
	public static final String TAG = UploadHelper.class.getSimpleName();

	private UploadHelper() {

	}

	/**
	 * 上传字符串格式的多个数据包
	 */
	public static void uploadStrings(LoginAccount loginAccount, ChunkPosition progress, IWxCallback callback, IMsg msgItem, long count,
			int index, List<String> data, int size) {
		// The progress argument is accepted but not passed on.
		dispatchStrings(loginAccount, callback, msgItem, count, index, data, size);
	}

	public static void uploadMaps(LoginAccount loginAccount, ChunkPosition progress, IWxCallback callback, IMsg msgItem, long count,
			int index, List<HashMap<String, String>> data, int size) {
		dispatchMaps(loginAccount, callback, msgItem, count, index, data, size);
	}

	private static void dispatchStrings(LoginAccount loginAccount, IWxCallback callback, IMsg msgItem, long count, int index, List<String> data, int size) {
		// count comes before msgItem here, unlike the parameter order of this method.
		ChannelManager.getInstance().sendStrings(loginAccount, callback, count, msgItem, index, data, size);
	}

	private static void dispatchMaps(LoginAccount loginAccount, IWxCallback callback, IMsg msgItem, long count, int index, List<HashMap<String, String>> data, int size) {
		ChannelManager.getInstance().sendMaps(loginAccount, callback, count, msgItem, index, data, size);
	}

}

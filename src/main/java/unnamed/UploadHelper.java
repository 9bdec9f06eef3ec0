/*
 * Each public method passes its arguments to a private dispatcher, which moves count ahead of
 * msgItem for the BlacklistService call. String lists go to sendTribeAtMessage, and lists of
 * string maps go to sendTribeAtMessageWithExtra. No work happens here beyond forwarding, and the
 * results reach the callback from the service.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;

import java.util.HashMap;
import java.util.List;

/**
 * Thin static entry points that forward chunk uploads to BlacklistService.
 */
public class UploadHelper {
	public static final String TAG = UploadHelper.class.getSimpleName();

	/**
	 * The private constructor keeps this static-only class from being instantiated.
	 */
	private UploadHelper() {

	}

	/**
	 * 上传字符串格式的多个数据包
	 */
	public static void uploadStrings(AccountInfo loginAccount, ChunkPosition progress, IWxCallback callback, IMsg msgItem, long count,
			int index, List<String> data, int size) {
		// Note the order change: msgItem comes before count here but after it in the service call.
		dispatchStrings(loginAccount, callback, msgItem, count, index, data, size);
	}

	public static void uploadMaps(AccountInfo loginAccount, ChunkPosition progress, IWxCallback callback, IMsg msgItem, long count,
			int index, List<HashMap<String, String>> data, int size) {
		dispatchMaps(loginAccount, callback, msgItem, count, index, data, size);
	}

	private static void dispatchStrings(AccountInfo loginAccount, IWxCallback callback, IMsg msgItem, long count, int index, List<String> data, int size) {
		// Plain string packets take the basic send path.
		BlacklistService.getInstance().sendTribeAtMessage(loginAccount, callback, count, msgItem, index, data, size);
	}

	private static void dispatchMaps(AccountInfo loginAccount, IWxCallback callback, IMsg msgItem, long count, int index, List<HashMap<String, String>> data, int size) {
		// Map packets take the variant that carries extra key-value data.
		BlacklistService.getInstance().sendTribeAtMessageWithExtra(loginAccount, callback, count, msgItem, index, data, size);
	}

}

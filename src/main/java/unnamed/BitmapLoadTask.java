/*
 * Loads a bitmap through BaseBitmapLoadTask and, when the load produced one, refreshes every view
 * of the given adapter before the base post-execute step runs.
 */
package unnamed;

import android.graphics.Bitmap;

import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;

public class BitmapLoadTask extends BaseBitmapLoadTask{
	private IWwAsyncBaseAdapter adapter;

	public BitmapLoadTask(TypedBitmapCache bitmapCache,
			IWwAsyncBaseAdapter adapter, String fileKey) {
		super(bitmapCache, fileKey);
		this.adapter=adapter;
	}
	@Override
	protected void onPostExecute(final Bitmap result) {
		applyShape(result);
	}

	protected void applyShape(final Bitmap unFormatedBitmap) {
		Bitmap result = unFormatedBitmap;
		// A null result skips the refresh, so views are not redrawn after a failed load.
		if (unFormatedBitmap != null) {
			adapter.notifyDataSetChanged();// 更新所有view
		}
		super.onPostExecute(result);
	}

	public static boolean isCached(String url){
		return false;
	}
}

/*
 * Base for background image loads that return a decoded T; subclasses supply decodeFromFile and
 * decodeFromBytes. loadImage tries sources in order: a digits-only source, a drawable name
 * starting with "pic_1_", a saved file on external storage, and finally a download when the source
 * is a valid URL. A result equal to Boolean.FALSE is treated like null and the next source is
 * tried. The task is also the download's callback, so progress is republished through
 * publishProgress.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public abstract class ImageLoadTask<T> extends AsyncTask<String, Integer, T> implements
		IWxCallback {

	private static final String TAG = ImageLoadTask.class.getSimpleName();

	/**
	 * Shared by all tasks; onPostExecute removes each finished source.
	 */
	protected static Set<String> pendingUrls = new HashSet<String>(8);

	protected static int defaultLimit = 10;

	protected String cacheKey;

	public String source;

	protected String localFileName;

    @Override
    protected T doInBackground(String[] params) {
        return loadImage(params);
    }

    @Override
	public void onSuccess(Object... arg0) {
	}

	@Override
	public void onError(int arg0, String arg1) {
	}

	@Override
	public void onProgress(int arg0) {
		publishProgress(arg0);
	}

	public ImageLoadTask(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	protected T loadImage(String... urls) {
		// Exactly one URL is accepted; none or several give null before source is set.
		if (urls == null || urls.length != 1) {
			return null;
		}
		source = urls[0];
		{
			// a source of digits only is a resource id
            if (TextUtils.isDigitsOnly(source)) {
                T bm = decodeFromFile(source, source);
                // A result equal to Boolean.FALSE counts as a failure just like null, and the
                // lookup continues.
                if (bm != null && !bm.equals(Boolean.FALSE)) {
                    return bm;
                }
            }
		}
		{
			// drawable resource
			if (source.startsWith("pic_1_") && AppContext.getIdentifier("drawable", source) > 0) {
				// resource image file
			    T bitmap = decodeFromFile(source,source);
				if (bitmap != null && !bitmap.equals(Boolean.FALSE)) {
					return bitmap;
				} 
			}
		}
		{
			// look for a saved file under the current name, then the old name,
			// else use the local file name
			String fileName = FileUtil.getFileName(source);
			localFileName = FileUtil.md5(source);
			String oldFileName = ImageCache.getOldFileName(source);
			// Saved files are checked only while external storage is mounted.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
			    
			    String localPath = null;
			    
	            File originFile = new File(IMConstants.rootPath, fileName);
				File localFile = null;
				// The current file name is preferred, then the old name. If neither file exists,
				// the FileUtil.md5(source) value is passed instead.
				if(!originFile.exists()){
				    localFile = new File(IMConstants.rootPath, oldFileName);
				    localPath = oldFileName;
				} else {
				    localFile = originFile;
				    localPath = fileName;
				}
				
				if(!localFile.exists()) {
				    // neither file exists: use the local file name
				    localPath = localFileName;
				}
				
				T bitmap = decodeFromFile(source, localPath);
				if (bitmap != null && !bitmap.equals(Boolean.FALSE)) {
					return bitmap;
				} 
			}
			// Sources that are not valid URLs stop here and never reach the download.
			if (!URLUtil.isValidUrl(source)) {
				return null;
			}
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				// This task is passed as the callback, so download progress arrives through
				// onProgress.
				byte[] buffer = CloudHttpClient.getInstance().downloadIsvFile(null, source, "ISV", this);
				if (buffer != null && buffer.length > 0) {
				    T bitmap = decodeFromBytes(source, buffer);
					if (bitmap != null) {
						return bitmap;
					}
				}
			}
		}
		return null;
	}
	
    protected abstract T decodeFromFile(String source, String fileName);

    protected abstract T decodeFromBytes(String source, byte[] buffer);

	@Override
	protected void onPostExecute(T result) {
		// Removing the source takes it out of the shared pending set once this task finishes.
		super.onPostExecute(result);
		pendingUrls.remove(source);
	}

}

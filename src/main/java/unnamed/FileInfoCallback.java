/*
 * Turns a JSON string result into a MessageItem holding the file server address, session, size and
 * name, and passes it to the wrapped callback; progress and errors pass straight through.
 * setFileKey must run before onSuccess for the key to serve as the fallback file name.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoCallback implements IWxCallback {
	
	private static final String TAG = FileInfoCallback.class.getSimpleName();
	
	private IWxCallback callback;
	private String fileKey;

	public FileInfoCallback(IWxCallback callback) {
		this.callback = callback;
	}

	public void onSuccess(Object... result) {
		if (result != null && result.length == 1 && result[0] != null) {
			String jsonStr = (String) result[0];
			Logger.d(TAG, jsonStr);
			
			try {
				JSONObject json = new JSONObject(jsonStr);
				MessageItem msgItem = new MessageItem();
				// ftsip, ftsport and ssession are required; if any is missing, getString or getInt
				// throws JSONException and the result ends as error 254.
				msgItem.setFtsIp(json.getString("ftsip"));
				msgItem.setFtsPort(json.getInt("ftsport"));
				msgItem.setSsession(json.getString("ssession"));
				if(json.has("filesize"))
				{
				    msgItem.setFileSize(json.getInt("filesize"));
				}
				// fileKey is the default name and is replaced only when filename contains a dot.
				msgItem.setFileName(fileKey);
				if(json.has("filename"))
				{
				    String fullName = json.optString("filename");
				    if(fullName!=null)
				    {
				        // Splits at the first dot, so "a.b.txt" gives name "a" and extension
				        // "b.txt"; a filename with no dot keeps fileKey and sets no extension.
				        int dotIndex = fullName.indexOf(".");
				        if(dotIndex>=0)
				        {
				            try
				            {
				                String fileName = fullName.substring(0, dotIndex);
				                msgItem.setFileName(fileName);
				                String extension = fullName.substring(dotIndex+1);
				                msgItem.setFileExtension(extension);
				            }catch(Exception e)
				            {
				                Logger.e("WxException",e.getMessage(), e);
				            }
				        }
				    }
				}
				
				// Returning here skips the error report below.
				callback.onSuccess(msgItem);
				return;
			} catch (JSONException e) {
				Logger.w(TAG, e);
				Logger.e("WxException",e.getMessage(), e);
			}
		}
		// A null, wrong-length or unparseable result reports code 254 with empty info.
		callback.onError(254, "");
	}

	public void onProgress(int progress) {
		callback.onProgress(progress);
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public void onError(int errCode, String desc) {
		callback.onError(errCode, desc);
	}
	
}

/*
 * Downloads the audio file of a chat message to external storage and keeps the message's download
 * state, its database row and a list adapter in step with the outcome. A caller first claims the
 * URL with tryAddDownloading, then executes the task with exactly one URL. doInBackground either
 * finds the file already on disk or hands the download to the file manager with this task as
 * callback. onSuccess and onError then record success or failure, and onPostExecute releases the
 * URL and records an on-disk hit.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.utility.IMConstants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AudioDownloadTask extends AsyncTask<String,Integer,Boolean> implements IWxCallback{
	
	private static final String TAG=AudioDownloadTask.class.getSimpleName();
	/**
	 * URLs that have a task in flight, shared by all instances; tryAddDownloading adds an entry
	 * and onDownloadFinished removes it.
	 */
	protected static Set<String> downloadingUrls=new HashSet<String>(8);
	protected static int progressStep=10;
	/**
	 * Bound to the main looper so adapter refreshes run on the UI thread, whichever thread invokes
	 * the callbacks.
	 */
	private Handler mainHandler= new Handler(Looper.getMainLooper());
	protected BaseAdapter adapter;
	protected Message message;
	protected String url;
	protected String fileName;

	public AudioDownloadTask(BaseAdapter adapter,Message message){
		this.adapter=adapter;
		this.message=message;
	}

	/**
	 * 文件异步下载方法
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return downloadFile(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

	@Override
	public void onSuccess(Object... args) {
		// The row is rewritten only when the state actually changes, so a repeated success
		// callback causes no database write.
		YWMessageType.DownloadState oldState=message.getDownloadState();
		message.setHasDownload(YWMessageType.DownloadState.success);
		if(oldState!=message.getDownloadState()){
			// update db
			ContactDbHelper.updateMessage(
                    IMChannel.c(),
					Constract.g.a,
					WXAPI.getInstance().getLongLoginUserId(),
					"messageId=? and sendId=? and conversationId=?",
					new String[] { String.valueOf(message.getMsgId()), message.getAuthorId(), message.getConversationId()}, message);
		}
		if(adapter!=null){
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onError(int arg0, String arg1) {
		YWMessageType.DownloadState oldState=message.getDownloadState();
		// Only an init state moves to fail, so a message already marked success keeps that state
		// when a later error arrives.
		if(oldState==YWMessageType.DownloadState.init)message.setHasDownload(YWMessageType.DownloadState.fail);
		if(oldState!=message.getDownloadState()){
			// update db
			ContactDbHelper.updateMessage(IMChannel.c(), Constract.g.a,
					WXAPI.getInstance().getLongLoginUserId(),
					"messageId=? and sendId=? and conversationId=?",
					new String[] { String.valueOf(message.getMsgId()), message.getAuthorId(), message.getConversationId()}, message);
		}
		if(adapter!=null){
			mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onProgress(int arg0) {
		publishProgress(arg0);
	}
	
	protected void onDownloadFinished(Boolean result) {
		// result is true only when downloadFile found the file already on disk, so this path marks
		// success without any callback; a false result leaves the state to onSuccess or onError.
		super.onPostExecute(result);
		downloadingUrls.remove(url);
		YWMessageType.DownloadState oldState=message.getDownloadState();
		
		if(result){
			message.setHasDownload(YWMessageType.DownloadState.success);
			if(adapter!=null){
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
		if(oldState!=message.getDownloadState()){
			// update db
			ContactDbHelper.updateMessage(IMChannel.c(), Constract.g.a,
					WXAPI.getInstance().getLongLoginUserId(),
					"messageId=? and sendId=? and conversationId=?",
					new String[] { String.valueOf(message.getMsgId()), message.getAuthorId(), message.getConversationId()}, message);
		}
	}

	/**
	 * Returns true only for a file that already exists under IMConstants.rootPath. Otherwise it
	 * starts the download when storage is mounted and the URL is valid, and returns false whatever
	 * the download later does. Anything other than exactly one parameter returns false with no
	 * work.
	 */
	protected Boolean downloadFile(String... params) {
		if(params!=null && params.length==1){
			url=params[0];
			FileUtil.validateUrl(url);

			fileName = FileUtil.getFileName(url);

			boolean rst = false;
            if ("mounted".equals(Environment.getExternalStorageState())){
                File file = new File(IMConstants.rootPath, fileName);
                if (file.exists()) {
                    rst = true;
                    return rst;
                }
            }
            if (!URLUtil.isValidUrl(url)) {
                return false;
            }
            if ("mounted".equals(Environment.getExternalStorageState())) {
            	WXAPI.getInstance().getFileManager().downloadFileFromUrl(url, IMConstants.rootPath, fileName, this);
				
			}
		}
		
		return false;
	}

	/**
	 * Returns true when the URL is already claimed, so the caller should not start another task;
	 * otherwise it records the URL and returns false. For example, two calls with the same URL
	 * give false and then true.
	 */
	public static boolean tryAddDownloading(String url){
		if(downloadingUrls.contains(url)){
			return true;
		}else{
			downloadingUrls.add(url);
			return false;
		}
	}
}

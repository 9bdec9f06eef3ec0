/*
 * Wraps a callback so that a successful result whose first element is a non-empty list starts a
 * second request, for the latest conversation messages, through the session's conversation
 * manager. The wrapped callback then receives that second request's messages, progress or error. A
 * missing, empty or null-first result is passed straight through as success. An error on the first
 * call is forwarded, and progress on the first call is dropped.
 */
package unnamed;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public class LatestMessagesCallback implements IWxCallback{
	String tag = LatestMessagesCallback.class.getSimpleName();
	IWxCallback callback;
	AccountSession presenter;
	public LatestMessagesCallback(IWxCallback callback, AccountSession presenter){
		this.callback = callback;
		this.presenter = presenter;
	}
	@Override
	public void onSuccess(Object... results) {
		Logger.d(tag,"PresenterResultCallBack成功");
		if(results!=null&&results.length>0){
			List wxContacts = (List) results[0];
			// The list only decides whether the second fetch happens. Its contents are not passed
			// on, and the wrapped callback gets the fetched messages instead.
			if (wxContacts != null && wxContacts.size() > 0) {
				presenter.getConversationManager().getLatestConversationMessages(new IWxCallback() {
					@Override
					public void onSuccess(Object... messages) {
						Logger.d(tag,"getLatestConversationMessages成功");
						callback.onSuccess(messages);
					}

					@Override
					public void onProgress(int progress) {
						callback.onProgress(progress);
					}

					@Override
					public void onError(int code, String info) {
						Logger.d(tag,"getLatestConversationMessages失败");
						callback.onError(code, info);
					}
				});
			}else{
				Logger.d(tag,"getLatestConversationMessages成功");
				callback.onSuccess(results);
			}
		}else{
			Logger.d(tag,"getLatestConversationMessages成功");
			callback.onSuccess(results);
		}
		
	}

	@Override
	public void onError(int code, String info) {
		Logger.d(tag,"PresenterResultCallBack失败");
		callback.onError(code, info);
	}

	@Override
	public void onProgress(int progress) {
		
	}

}

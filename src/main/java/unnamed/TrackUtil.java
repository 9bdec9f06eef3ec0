/*
 * Reports page views and time spent to CloudHttpClient. addTrack sends a page title and remembers
 * it, and reportTrackTime later sends a duration under that last remembered title, so init must
 * come first and addTrack should precede reportTrackTime. Server replies are parsed as JSON: a
 * code of 0 means success, and any other code becomes an error carrying the optional desc text.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts page-track events and their durations for the user that init() sets. Both fields are
 * static and unsynchronised.
 */
public class TrackUtil {
	/**
	 * Last title accepted by addTrack; reportTrackTime reuses it and sends null until addTrack has
	 * passed its checks once.
	 */
	private static String mTitle;
	private static String mUserId;

	public static void init(String userId){
		mUserId = userId;
	}
	
	public static void addTrack(final String title, String url,final IWxCallback callback){
		// Checks run in order: missing init, then an empty title, each failing with code -1; a
		// title equal to the previous one is skipped with only a debug log and no callback.
		if(TextUtils.isEmpty(mUserId)){
			Logger.e("YWTrackUtil","addTrack fail, 请先调用init()方法");
			if(callback!=null){
				callback.onError(-1, "addTrack fail, 请先调用init()方法");
			}
		}else if(TextUtils.isEmpty(title)){
			Logger.e("YWTrackUtil","addTrack fail, title不能为空！");
			if(callback!=null){
				callback.onError(-1, "addTrack fail, title不能为空！");
			}
		}else if(title.equals(mTitle)){
			Logger.d("YWTrackUtil","title = mTitle, won't addTrack");
		}else {
			// The title is stored before the request goes out, so even if the request fails, the
			// same title is still suppressed on the next call.
			mTitle = title;

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", mUserId);
			params.put("title", mTitle);
			params.put("url", url);
			CloudHttpClient.getInstance().reportTrack(params, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					// A reply without a code key, or one that is not valid JSON, is only logged,
					// and the caller's callback is never called.
					if (result!=null && result.length>0) {
						try {
							JSONObject obj = new JSONObject(result[0].toString());
							if (obj.has("code")) {
								int code = obj.getInt("code");
								if (code==0) {
									Logger.i("YWTrackUtil","addTrack Success!");
									if(callback!=null){
										callback.onSuccess(result);
									}
								}else {
									String desc = null;
									if (obj.has("desc")) {
										desc = obj.getString("desc");
									}
									// this.onError reaches the anonymous callback's onError below,
									// which logs and forwards the code and desc; desc is null when
									// the reply has none.
									this.onError(code, desc);
								}
							}
						} catch (JSONException e) {
							Logger.w("YWTrackUtil", e.toString());
						}
					}else {
						Logger.w("YWTrackUtil", "addTrack Fail, result = null");
					}
				}

				@Override
				public void onError(int code, String info) {
					Logger.i("YWTrackUtil","addTrackFail, code = "+code+", info = "+info);
					if(callback!=null){
						callback.onError(code, info);
					}
				}

				@Override
				public void onProgress(int progress) {

				}
			});
		}
	}

	
	/**
	 * Sends the duration as its decimal string under the title of the last addTrack, failing with
	 * -1 before init.
	 */
	public static void reportTrackTime(long duration, final IWxCallback callback){
		if(TextUtils.isEmpty(mUserId)){
			Logger.e("YWTrackUtil","reportTrackTime fail, 请先调用init()方法");
			if(callback!=null){
				callback.onError(-1, "reportTrackTime fail, 请先调用init()方法");
			}
		}else{
			Logger.i("YWTrackUtil","duration = "+duration+"ms");
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", mUserId);
			params.put("title", mTitle);
			params.put("duration", String.valueOf(duration));
			CloudHttpClient.getInstance().reportTrackTime(params, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... result) {
					if (result!=null && result.length>0) {
						try {
							JSONObject obj = new JSONObject(result[0].toString());
							if (obj.has("code")) {
								int code = obj.getInt("code");
								if (code==0) {
									Logger.i("YWTrackUtil","reportTrackTime Success!");
									if(callback!=null){
										callback.onSuccess(result);
									}
								}else {
									String desc = null;
									if (obj.has("desc")) {
										desc = obj.getString("desc");
									}
									// Same handling as in addTrack: non-zero codes go through this
									// callback's onError, which forwards them to the caller.
									onError(code, desc);
								}
							}
						} catch (JSONException e) {
							Logger.w("YWTrackUtil", e.toString());
						}
					}else {
						Logger.w("YWTrackUtil", "reportTrackTime Fail, result = null");
					}
				}
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public void onError(int code, String info) {
					Logger.i("YWTrackUtil","reportTrackTime Fail, code = "+code+", info = "+info);
					if(callback!=null){
						callback.onError(code, info);
					}
				}
			});
		}
	}
}

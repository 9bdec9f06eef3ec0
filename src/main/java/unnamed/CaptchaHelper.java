/*
 * Fetches and checks click-style captchas through CaptchaSDK on a WXThreadPoolMgr pool thread and
 * reports each outcome to an IWxCallback, so callbacks run on that pool thread rather than the
 * caller's. getAuthCaptcha returns the image URL, image id and up to two tag strings.
 * checkCaptcha2 submits two tapped points; when the SDK answers with a checkcode, verifyCaptcha
 * has BlacklistService confirm it with the server and maps that reply onto the caller's callback.
 */
package unnamed;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.AuthCodeRsp;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.omeo.CaptchaSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码的处理类；
 */
public class CaptchaHelper {

	private static final String TAG = CaptchaHelper.class.getSimpleName();

	private CaptchaHelper() {
		// Env type values 1, 3 and 5 select SDK environment 1; any other value selects 0.
		if (IMChannel.getEnvType(IMChannel.getAppContext()).getValue() == 1
				|| IMChannel.getEnvType(IMChannel.getAppContext()).getValue() == 3
				|| IMChannel.getEnvType(IMChannel.getAppContext()).getValue() == 5) {
			CaptchaSDK.getInstance().setEnvironment(1);
		} else {
			CaptchaSDK.getInstance().setEnvironment(0);
		}
	}

	public static void getAuthCaptcha(final String account, final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			public void run() {
				// The result may be null, which takes the error branch below with code 0.
				JSONObject object = CaptchaSDK.getInstance().getCaptcha(account, "wangxin_click", "wangxin_click", null);
				// When imgurl or imgid is missing, the callback gets an error.
				if (object != null && object.has("imgurl") && object.has("imgid")) {
					String imgUrl = object.optString("imgurl");
					String imgId = object.optString("imgid");
					// key and word stay empty unless tag is an array of one or two entries:
					// ["a","b"] gives key a and word b, while three entries leave both empty.
					String key = "";
					String word = "";
					if (object.has("tag")) {
						try {
							JSONArray array = object.getJSONArray("tag");
							if (array.length() == 1) {
								key = array.optString(0);
							} else if (array.length() == 2) {
								key = array.optString(0);
								word = array.optString(1);
							}
						} catch (JSONException e) {
							Logger.w("CheckCodeActivity", e.getMessage());
						}
					}
					// Arguments arrive in the order image URL, image id, key, word.
					callback.onSuccess(imgUrl, imgId, key, word);
				} else {
					callback.onError(0, "");
				}
			}
		});
		// Logged as soon as the task is queued, before the SDK call finishes.
		Logger.i(TAG, "getAuthCaptcha");
	}

	public static void checkCaptcha2(final AccountInfo loginAccount, final String account, final String checkCode,
			final float x1, final float y1, final float x2, final float y2, final IWxCallback callback) { // 点选验证码
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			public void run() {
				try {
					JSONObject object = CaptchaSDK.getInstance().checkCaptcha(account, "wangxin_click", checkCode, x1, y1, x2, y2, null);
					// A response without message reports code 0; a message other than SUCCESS. or
					// ERROR. leaves the callback uncalled.
					if (object != null && object.has("message")) {
						String message = object.optString("message");
						Logger.d("check2 captch", "captch result:" + message);
						// Case is ignored but the trailing period must match.
						if (message.equalsIgnoreCase("SUCCESS.")) {// 验证马上成功了
							if (object.has("checkcode")) {
								String checkcode = object.optString("checkcode");
								// The outcome arrives later, through the server check in
								// verifyCaptcha.
								verifyCaptcha(loginAccount, account, checkcode, callback);
							} else if (object.has("index")) {
								// An index answer is reported directly, with no server
								// verification; a SUCCESS. answer with neither checkcode nor index
								// leaves the callback uncalled.
								int index = object.getInt("index");
								callback.onSuccess(index);
							}
						} else if (message.equalsIgnoreCase("ERROR.")) {
							callback.onError(5, "");
						}
					} else {
						callback.onError(0, "");
					}
				} catch (Exception e) {
					callback.onError(5, "");
					Logger.w(TAG, e);
				}
			}
		});
	}

	private static void verifyCaptcha(final AccountInfo loginAccount, final String account, final String webToken,
			final IWxCallback callback) {
		IWxCallback callback2 = new IWxCallback() {
			public void onSuccess(Object... object) {
				// Only a single MiscRspGetRequest counts as a reply; anything else becomes error
				// 5.
				if (object != null && object.length == 1 && object[0] instanceof MiscRspGetRequest) {
					MiscRspGetRequest miscRsp = (MiscRspGetRequest) object[0];
					// Retcode 0 means verified, and the caller's onSuccess gets no arguments.
					if (miscRsp.getRetcode() == 0) {
						Logger.d(TAG, "验证码验证成功");
						callback.onSuccess();
					} else {
						// For a non-zero retcode, a result that unpacks with return 0 and carries
						// a session id yields error 5 with that id as info; every other case
						// yields error 5 with empty info.
						AuthCodeRsp rsp = new AuthCodeRsp();
						if (rsp.unpackData(miscRsp.getResult()) == 0) {
							String sid = rsp.getSessionId();
							if (sid != null) {
								callback.onError(5, sid);
								return;
							}
						}
						// This calls the wrapper's own onError, which forwards to the caller's
						// callback.
						onError(5, "");
					}
				} else {
					onError(5, "");
				}
			}

			public void onProgress(int progress) {
			}

			public void onError(int code, String info) {
				callback.onError(code, info);
			}
		};
		// The server reply comes back asynchronously through callback2.
		BlacklistService.getInstance().verifyCheckCode(loginAccount, callback2, account, webToken, 10);
	}
}

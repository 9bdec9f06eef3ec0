/*
 * Keeps, in the "ywAccount" shared preferences, the mapping between app-key prefixes and app keys,
 * the app id for the current target key, saved account info and an anonymous login. setTargetKey
 * stores the target and seeds defaults. loadAppKeyAndId reads that target's key and id; if either
 * is missing, it fetches a prefix map on a pool thread, waits up to ten seconds and saves every
 * entry both ways. getAppKey and getPrefix read sharedPrefs directly, so a method that opens it
 * must have run first.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SharedPreferencesCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyUtil {

	/**
	 * 设置targetkey
	 * @param targetKey
	 */
	public static void setTargetKey(String targetKey){
		AppKeyUtil.targetKey = targetKey;
		initPrefs();
	}
	
	private static SharedPreferences sharedPrefs;
	private static String targetKey;
	private static String appKey;
	private static int appId;
	private static Map<String, String> appKeyCache = new HashMap<String, String>();
	private static Map<String, String> serverParams = new HashMap<String, String>();
	
	public static void initPrefs(){
		if (sharedPrefs == null) {
			sharedPrefs = IMChannel.c().getSharedPreferences(
					"ywAccount", 0);
		}
		// Seeds both prefixes "cntaobao" and "cnhhupan" to the app key "cntaobao", so getAppKey
		// finds them without a remote load.
		saveString("appkeycntaobao", "cntaobao");
		saveString("appkeycnhhupan", "cntaobao");
	}
	
	public static void loadAppKeyAndId() {
		if (sharedPrefs == null) {
			sharedPrefs = IMChannel.c().getSharedPreferences(
					"ywAccount", 0);
		}
		if (TextUtils.isEmpty(targetKey)) {
			Logger.e("AccountInfoTools", "should call prepareTargetKey first");
			return;
		}
		
		// For the "cntaobao" target nothing is loaded, and appKey and appId keep their earlier
		// values.
		if (targetKey == null || targetKey.equals("cntaobao")) {
			return;
		}
		
		appKey = sharedPrefs.getString("appkey" + targetKey, null);
		appId = sharedPrefs.getInt("APPID_FROM_SRV" + targetKey, 0);
		//如果本地没有key或appid,则从服务器请求
		if (TextUtils.isEmpty(appKey) || appId==0) {
			// The map is cleared first, so if the worker has not replaced it when the wait ends,
			// the loop below finds it empty and saves nothing.
			serverParams.clear();
			final CountDownLatch latch = new CountDownLatch(1);
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				
				@Override
				public void run() {
					serverParams = ImUtils.fetchAppPrefixes(targetKey);
					latch.countDown();
				}
			});
			try {
				// Blocks the caller until the worker counts down or ten seconds pass; an interrupt
				// ends the wait the same way.
				latch.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			if (serverParams.size() > 0) {
				Iterator<Entry<String, String>> iterator = serverParams
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					if ("APPID_FROM_SRV".equals(entry.getKey())) {
						try {
							// A non-numeric id becomes FROM_SERVER_FAIL.CODE, and that value is
							// saved too, under "APPID_FROM_SRV" plus the target key.
							appId = Integer.valueOf(entry.getValue());
						} catch (NumberFormatException nfe) {
							appId = TcmsConstants.TcmsCode.FROM_SERVER_FAIL.CODE;
						}
						saveInt("APPID_FROM_SRV" + targetKey, appId);
					}else{
						// Every other entry maps a prefix to a key and is written both ways: an
						// entry ("cnhhupan", "k1") stores appkeycnhhupan = k1 and prefixk1 =
						// cnhhupan.
						saveString("appkey" + entry.getKey(),
								entry.getValue());
						saveString("prefix" + entry.getValue(),
								entry.getKey());
					}
				}
			}
		}
		
	}

	private static void saveString(String key, String value) {
		// Skips empty keys and null values; sharedPrefs must already be open.
		if (!TextUtils.isEmpty(key) && value != null) {
			Editor editor = sharedPrefs.edit();
			editor.putString(key, value);
			SharedPreferencesCompat.apply(editor);
		}
	}
	
	private static void saveInt(String key, int value) {
		if (!TextUtils.isEmpty(key)) {
			Editor editor = sharedPrefs.edit();
			editor.putInt(key, value);
			SharedPreferencesCompat.apply(editor);
		}
	}

	public static String getPrefix(String appKeyP) {
		// Reverse lookup: after the entry above, getPrefix("k1") returns "cnhhupan", and an
		// unknown key comes back unchanged.
		String result = sharedPrefs.getString("prefix" + appKeyP, "");
		return TextUtils.isEmpty(result) ? appKeyP : result;
	}
	
	public static String getPrefixForUser(String userId) {
		String result = null;
		String appKeyPrefix = StringUtil.getAppKeyPrefix(userId);
		if (!TextUtils.isEmpty(appKeyPrefix)) {
			result = getPrefix(appKeyPrefix);
		}
		return result;
	}

	public static String getAppKey(String appKeyPrefix) {
		// Only a non-empty value read straight from preferences is cached. A key found after the
		// remote load is cached on the next call, and "" is returned when nothing is found.
		String result = appKeyCache.get(appKeyPrefix);
		if (result==null) {
			result = sharedPrefs.getString("appkey" + appKeyPrefix, "");
			if(sharedPrefs == null || TextUtils.isEmpty(result)){
				loadAppKeyAndId();
				result = sharedPrefs.getString("appkey" + appKeyPrefix, "");
			}else{
				appKeyCache.put(appKeyPrefix, result);
			}
		}
		return result;
	}

	public static String getAppKeyAndSuffix(String appKeyPrefix, String suffix) {
		return getAppKey(appKeyPrefix) + suffix;
	}

	public static void saveAccountInfo(AccountSession session) {
		// Saved as JSON under the account name itself, so an empty name writes nothing.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("userId", session.getLid());
			jsonData.put("extraInfo", session.getWXContext().getExtraInfo());
			saveString(session.getWXContext().getAccountName(), jsonData.toString());
		} catch (JSONException e) {
			Logger.w("warn", e);
		}
	}

	public static void loadAccountInfo(AccountSession session) {
		String data = sharedPrefs.getString(session.getWXContext().getAccountName(), "");
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonData = new JSONObject(data);
				// A missing field throws before the later setter runs, and the error is only
				// logged, so an id set before a missing extraInfo stays set.
				session.getWXContext().setEncodedId(jsonData.getString("userId"));
				session.getWXContext().setExtraInfo(jsonData.getString("extraInfo"));
			} catch (JSONException e) {
				Logger.w("warn", e);
			}
		}
	}

	public static int getAppId() {
			// Zero means no id was loaded, and it is reported as FROM_SERVER_FAIL.CODE.
			if(appId == 0){
				Logger.e("AccountInfoTools", "getAppid is 0");
				return TcmsConstants.TcmsCode.FROM_SERVER_FAIL.CODE;
			}else{
				return appId;
			}
	}
	
	/** 保存匿名账户信息 */
	public static void saveAnnoyAccount(String uid, String pwd) {
		// Opens the preferences itself, so it works before initPrefs; both values go through one
		// editor.
		if (sharedPrefs == null) {
			sharedPrefs = IMChannel.c().getSharedPreferences("ywAccount", 0);
		}
		Editor edt = sharedPrefs.edit();
		edt.putString("annoy_uid", uid);
		edt.putString("annoy_password", pwd);
		SharedPreferencesCompat.apply(edt);
	}

	/** 读取匿名账户信息 */
	public static String[] getAnnoyAccount() {
		if (sharedPrefs == null) {
			sharedPrefs = IMChannel.c().getSharedPreferences("ywAccount", 0);
		}
		String uid = sharedPrefs.getString("annoy_uid", "");
		String pwd = sharedPrefs.getString("annoy_password", "");
		return new String[] { uid, pwd };
	}

}

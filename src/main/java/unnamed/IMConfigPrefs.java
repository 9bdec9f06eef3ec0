/*
 * Stores per-account and app-wide settings and refreshes the app-wide ones from a server config.
 * Each getter and setter checks the static PrefsUtils.enabled flag and uses either PrefsUtils or a
 * single SharedPreferences file that is opened lazily and cached in prefs. Account-scoped methods
 * append the account name to the key, while the Common ones use the key as given. syncConfig seeds
 * defaults on first run and pushes the stored image URL regexes into CloudChatSyncUtil. At most
 * once a day, or always in debug, it then fetches JSON on a pool thread and copies each field
 * present into the common store, and downloadSplashImage caches a campaign image.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.message.CloudChatSyncUtil;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;
import com.alibaba.mobileim.utility.IMConstants;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IMConfigPrefs implements IIMConfig{
    private final static String logTag = IMConfigPrefs.class.getSimpleName();
    private SharedPreferences prefs;
    /**
     * Supplies the name appended to account-scoped keys and the server time compared with the
     * campaign end.
     */
    private AccountInfo account;

    IMConfigPrefs(AccountInfo account){
	this.account = account;
    }

    /**
     * The key gets the account name as a suffix, so key "k" for account "u1" is stored as "ku1";
     * each account keeps its own value, and the account-scoped getters must add the same suffix to
     * read it back. commit() writes synchronously on the calling thread.
     */
    @Override
    public void setIntPrefs(final Context context, String key, int value) {
	// The flag is read on every call, so each call picks its store at the moment it runs.
	if(PrefsUtils.enabled){
	    PrefsUtils.putInt(context, key + account.getAccountName(), value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putInt(key + account.getAccountName(), value);
	    editor.commit();
	}
    }

    @Override
    public void setLongPrefs(final Context context, String key, long value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putLong(context, key + account.getAccountName(), value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putLong(key + account.getAccountName(), value);
	    editor.commit();
	}
    }

    @Override
    public void setBooleanPrefs(final Context context, String key, boolean value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putBoolean(context, key + account.getAccountName(), value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putBoolean(key + account.getAccountName(), value);
	    editor.commit();
	}
    }

    @Override
    public void setStringPrefs(final Context context, String key, String value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putString(context, key + account.getAccountName(), value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putString(key + account.getAccountName(), value);
	    editor.commit();
	}
    }

    @Override
    public int getIntPrefs(final Context context, String key, int value) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getIntOrDefault(context, key + account.getAccountName(), value);
	}
	// Returns the passed value when the suffixed key is absent.
	return getPrefs(context).getInt(key + account.getAccountName(), value);
    }

    @Override
    public long getLongPrefs(final Context context, String key, long value) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getLongOrDefault(context, key + account.getAccountName(), value);
	}
	return getPrefs(context).getLong(key + account.getAccountName(), value);
    }

    @Override
    public boolean getBooleanPrefs(final Context context, String key, boolean value) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getBooleanOrDefault(context, key + account.getAccountName(), value);
	}
	return getPrefs(context).getBoolean(key + account.getAccountName(), value);
    }

    /**
     * Opened on first use and then reused, so every method of this object reads and writes the
     * same private file.
     */
    private SharedPreferences getPrefs(Context context) {
	if(prefs != null){
	    return prefs;
	}
	prefs = context.getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
	return prefs;
    }

    @Override
    public String getStringPrefs(final Context context, String key, String value) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getStringOrDefault(context, key + account.getAccountName(), value);
	}
	return getPrefs(context).getString(key + account.getAccountName(), value);
    }

    /**
     * Common variants skip the account suffix, so one value is shared by all accounts; syncConfig
     * writes every server field through these, except the plugin hint.
     */
    @Override
    public void setCommonIntPrefs(final Context context, String key, int value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putInt(context, key, value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putInt(key, value);
	    editor.commit();
	}
    }

    @Override
    public void setCommonLongPrefs(final Context context, String key, long value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putLong(context, key, value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putLong(key, value);
	    editor.commit();
	}
    }

    @Override
    public void setCommonBooleanPrefs(final Context context, String key, boolean value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putBoolean(context, key, value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putBoolean(key, value);
	    editor.commit();
	}
    }

    @Override
    public void setCommonStringPrefs(final Context context, String key, String value) {
	if(PrefsUtils.enabled){
	    PrefsUtils.putString(context, key, value);
	}else{
	    SharedPreferences.Editor editor = getPrefs(context).edit();
	    editor.putString(key, value);
	    editor.commit();
	}
    }

    /**
     * A missing key reads as 0.
     */
    @Override
    public int getCommonIntPrefs(final Context context, String key) {
	return getCommonIntPrefs(context, key, 0);
    }

    @Override
    public int getCommonIntPrefs(final Context context, String key, int value) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getIntOrDefault(context, key, value);
	}
	return getPrefs(context).getInt(key, value);
    }

    @Override
    public long getCommonLongPrefs(final Context context, String key) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getLong(context, key);
	}
	// A missing key reads as 0 here, which syncConfig treats as never having fetched config.
	return getPrefs(context).getLong(key, 0);
    }

    @Override
    public boolean getCommonBooleanPrefs(final Context context, String key) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getBoolean(context, key);
	}
	return getPrefs(context).getBoolean(key, false);
    }

    @Override
    public String getCommonStringPrefs(final Context context, String key) {
	if(PrefsUtils.enabled){
	    return PrefsUtils.getString(context,key);
	}
	// A missing key reads as an empty string in this branch.
	return getPrefs(context).getString(key, "");
    }

    /**
     * 后台同步更新后台配置
     */
    void syncConfig(final Context context) {

	//1.首先从本地取数据，设置到内存
	long timestamp = getCommonLongPrefs(context, 
			"internal_config_timestamp");
	// A zero timestamp means no fetch has succeeded yet, because the timestamp is written only
	// after a non-null response; until then every call writes these defaults again. Intervals are
	// written as products, for example 24 * 3600 = 86400.
	if(timestamp == 0){//安装后第一次加载的默认值
	    setCommonIntPrefs(context, "BroadcastReceiverMaxLimite", 30);
	    setCommonIntPrefs(context, "PublicFeedsRequestPageSize", 10);
	    setCommonIntPrefs(context, "PublicFeedsRequestTimeInterval", 30 * 60);
	    setCommonBooleanPrefs(context, "PublicAudioMsgEnable", false);
	    setCommonBooleanPrefs(context, "PublicLocationMsgEnable", false);
	    setCommonStringPrefs(context, "qrHost", "qr.messenger.example");
	    setCommonStringPrefs(context, "qrPublicAccountHost", "http://m.shop.example/channel/rgn/pub_account/");
	    setCommonIntPrefs(context, "AutoGetRecentContactInterval", 24 * 3600);
	    setCommonIntPrefs(context, "DisableBindPhone", 0);
	    setCommonIntPrefs(context, "StatusInMsgListInterval", 60 * 60);//默认一小时拉取状态
	    setCommonIntPrefs(context, "StatusInChattingDlgInterval", 5 * 60);//默认五分钟拉取状态
		setCommonIntPrefs(context, "netCheckWhenLoginTimeOut", 1);
		setCommonStringPrefs(context, "ShareSignatureWhitelist", "9efc7d05b932f5f7dabe8ba243f45495,e24a952a4aff18c86f3c8b05ad04961f,3fc3f78fa2e0e99655f3a13e2bee7fe9,8ca618c94b2c45ea8e7a6424976d36aa");
		
	}
	// Runs on every call and before any fetch, so the matcher gets the regexes saved by the last
	// successful sync; in the SharedPreferences branch a key never stored gives an empty string.
	CloudChatSyncUtil.initImageUrlRegex(getCommonStringPrefs(context, "CdnImageUrlRegex"), 
			getCommonStringPrefs(context, "TribeImageUrlRegex"),
			getCommonStringPrefs(context, "MobileImImageUrlRegex"));
	//2.调试模式下或距上次更新的时间大于一天，则从服务端拉取配置,仅使用于旺信
	if(IMChannel.DEBUG || (System.currentTimeMillis() - timestamp) > 24 * 3600 * 1000){
	    // With timestamp 0 the elapsed time is always above 86,400,000 ms, which is 24 h; if the
	    // last fetch was 23 h ago, 82,800,000 ms, nothing is fetched unless DEBUG is on. Only app
	    // id 2 goes on to fetch.
	    if(IMChannel.getAppId() != 2){
            	Logger.d(logTag, "appid not WANGXIN, dont getWXConfig");
	    	    return;
	    }
		
		// Network access and parsing run on a pool thread, so syncConfig returns before any new
		// value is stored and callers that read prefs straight afterwards still see the old ones.
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			public void run() {
			    byte[] bytes = CloudHttpClient.getInstance().requestResource2(
			    				CloudHttpClient.getWxConfigUrl());
			    // A null response leaves the timestamp unchanged, so the next syncConfig call
			    // tries again.
			    if(bytes != null){
	    			// The timestamp is saved before parsing, so a body that fails to parse still
	    			// puts the next fetch off by a day.
	    			setCommonLongPrefs(context, 
					"internal_config_timestamp", 
					System.currentTimeMillis());
				    // Decoded with the platform default charset.
				    String result = new String(bytes);
				    if(IMChannel.DEBUG){
					Logger.d(logTag, "asyncUpdateConfig:" + result);
				    }
				    try{
				    	// A field is copied only when present, so keys missing from the response
				    	// keep their stored value. A field of the wrong type throws JSONException,
				    	// which skips every later field, while fields already copied stay saved.
				    	JSONObject obj = new JSONObject(result);
	    			if(obj.has("BroadcastReceiverMaxLimite")){
	    			    setCommonIntPrefs(context, 
	    					    "BroadcastReceiverMaxLimite", 
	    					   	 obj.getInt("BroadcastReceiverMaxLimite"));
	    			}
	    			if(obj.has("PublicFeedsRequestPageSize")){
	    			    setCommonIntPrefs(context, 
	    					    "PublicFeedsRequestPageSize", 
	    					   	 obj.getInt("PublicFeedsRequestPageSize"));
	    			}
	    			if(obj.has("PublicFeedsRequestTimeInterval")){
	    			    setCommonIntPrefs(context, 
	    					    "PublicFeedsRequestTimeInterval", 
	    					   	 obj.getInt("PublicFeedsRequestTimeInterval"));
	    			}
	    			if(obj.has("PublicAudioMsgEnable")){
	    			    setCommonBooleanPrefs(context, 
	    					    "PublicAudioMsgEnable", 
	    					   	 obj.getBoolean("PublicAudioMsgEnable"));
	    			}
	    			if(obj.has("PublicLocationMsgEnable")){
	    			    setCommonBooleanPrefs(context, 
	    					    "PublicLocationMsgEnable", 
	    					   	 obj.getBoolean("PublicLocationMsgEnable"));
	    			}
	    			if(obj.has("qrHost")){
	    			    setCommonStringPrefs(context, 
	    					    "qrHost", 
	    					   	 obj.getString("qrHost"));
	    			}
	    			if(obj.has("qrPublicAccountHost")){
	    			    setCommonStringPrefs(context, 
	    					    "qrPublicAccountHost", 
	    					   	 obj.getString("qrPublicAccountHost"));
	    			}
	    			if(obj.has("AutoGetRecentContactInterval")){
	    			    setCommonIntPrefs(context, 
	    					   "AutoGetRecentContactInterval", 
	    					   	 obj.getInt("AutoGetRecentContactInterval"));
	    			}
	    			if(obj.has("DisableBindPhone")){
	    			    setCommonIntPrefs(context, 
	    					   "DisableBindPhone", 
	    					   	 obj.getInt("DisableBindPhone"));
	    			}
	    			if(obj.has("StatusInMsgListInterval")){
	    			    setCommonIntPrefs(context, 
	    					   "StatusInMsgListInterval", 
	    					   	 obj.getInt("StatusInMsgListInterval"));
	    			}
	    			if(obj.has("StatusInChattingDlgInterval")){
	    			    setCommonIntPrefs(context, 
	    					   "StatusInChattingDlgInterval", 
	    					   	 obj.getInt("StatusInChattingDlgInterval"));
	    			}
					if(obj.has("netCheckWhenLoginTimeOut")){
	    			    setCommonIntPrefs(context, 
	    					   "netCheckWhenLoginTimeOut", 
	    					   	 obj.getInt("netCheckWhenLoginTimeOut"));
	    			}
					
                    if(obj.has("ShareSignatureWhitelist")){
                        setCommonStringPrefs(context, 
                                "ShareSignatureWhitelist", 
                                   obj.getString("ShareSignatureWhitelist"));
                    }
					
					if (obj.has("EnableChatHeadForAndroid")) {
						setCommonIntPrefs(context, 
	    					   "EnableChatHeadForAndroid", 
	    					   	 obj.getInt("EnableChatHeadForAndroid"));
					}
					
					if(obj.has("ActivityStartTime")){
	    			    setCommonLongPrefs(context, 
	    					   "ActivityStartTime", 
	    					   	 obj.getLong("ActivityStartTime"));
	    			}
					
					if(obj.has("ActivityEndTime")){
	    			    setCommonLongPrefs(context, 
	    					   "ActivityEndTime", 
	    					   	 obj.getLong("ActivityEndTime"));
	    			}
					
					// The splash URL is kept only while server time is before ActivityEndTime.
					// With end 1000 and server time 900 it is stored and downloaded, and with
					// server time 1000 it is cleared to an empty string; if ActivityEndTime is
					// missing, the stored splash stays as it was.
					if (obj.has("ActivityEndTime") && obj.has("ActivitySplashForAndroid")) {
						if(account.getServerTime() < obj.getLong("ActivityEndTime")){
							setCommonStringPrefs(context, "ActivitySplashForAndroid", obj.getString("ActivitySplashForAndroid"));
							downloadSplashImage(obj.getString("ActivitySplashForAndroid"));
						}else{
							setCommonStringPrefs(context, "ActivitySplashForAndroid", "");
						}
					}
					// The locals start empty, so a regex missing from the response reaches
					// initImageUrlRegex as an empty string while its stored pref keeps the old
					// value, which the next syncConfig call passes again from storage.
					String tribeRegx = "";
					String cdnRegx = "";
					String webRegx = "";
					if (obj.has("CdnImageUrlRegex")) {
						cdnRegx = obj.getString("CdnImageUrlRegex");
						setCommonStringPrefs(context,
								"CdnImageUrlRegex", cdnRegx);
					}
					if (obj.has("TribeImageUrlRegex")) {
						tribeRegx = obj.getString("TribeImageUrlRegex");
						setCommonStringPrefs(context,
								"TribeImageUrlRegex", tribeRegx);
					}
					if(obj.has("MobileImImageUrlRegex")){
						webRegx = obj.getString("MobileImImageUrlRegex");
						setCommonStringPrefs(context,
								"MobileImImageUrlRegex", webRegx);
					}
					CloudChatSyncUtil.initImageUrlRegex(cdnRegx, tribeRegx, webRegx);
					
					if(obj.has("ShortcutPhraseTimestamp")){
	    			    setCommonIntPrefs(context, 
	    					   "ShortcutPhraseTimestamp", 
	    					   	 obj.getInt("ShortcutPhraseTimestamp"));
	    			}
					//设置插件提示
					 if(obj.has("Hintcnplugin1")){
						// The hint text and its flag are account-scoped, unlike the rest of the
						// config. The flag turns true only when the new text is non-empty and
						// differs from the stored one: stored "a" and received "b" saves "b" and
						// sets true, and a later sync that receives "b" again, or no hint, sets
						// false.
						String hintOld=getStringPrefs(context,"Hintcnplugin1", "");
						String hintNew=obj.getString("Hintcnplugin1");
						if(!hintOld.equals(hintNew) && !TextUtils.isEmpty(hintNew)){
		    			    setStringPrefs(context,"Hintcnplugin1", hintNew);
		    			    setBooleanPrefs(context,"IfHintcnplugin1", true);
		    			    
						}else{
							setBooleanPrefs(context,"IfHintcnplugin1", false);
						}
					}else {
						setBooleanPrefs(context,"IfHintcnplugin1", false);
					}
					 
				}catch(JSONException e){
				    e.printStackTrace();
				}
			    }
			    
			}
		});
	}
	
    }
    
    /**
     * Fetches only a valid URL, only while external storage is mounted and only if no file with
     * the name taken from the URL exists under rootPath, so an existing file of that name is never
     * fetched again. The body is written on a pool thread and only when it is non-empty.
     */
    private void downloadSplashImage(final String url) {
    	if(URLUtil.isValidUrl(url)){
    		final String fileName = FileUtil.getFileName(url);
    		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
    			&& !new File(IMConstants.rootPath, fileName).exists()){
	    		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
	    			public void run() {
	    			    byte[] bytes = CloudHttpClient.getInstance().downloadFile(account, url, null);
	    			    if(bytes != null && bytes.length>0){
							WXFileTools.writeFile(IMConstants.rootPath, fileName, bytes);
	    			    }
	    			}
	    		});
    		}
    	}
    }
    
	/**
	 * Removes the account-suffixed key: with PrefsUtils enabled it is removed there and also from
	 * the SharedPreferences file, while with the flag off only the file is touched.
	 */
	@Override
	public void removeKey(Context context, String key) {
		if (PrefsUtils.enabled) {
			PrefsUtils.remove(context, key + account.getAccountName());
		}
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.remove(key + account.getAccountName());
		editor.commit();
	}
    
}

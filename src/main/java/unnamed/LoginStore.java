/*
 * Persists login state: user id, token, app key, password type, logout mark, account type and app
 * id. Every setter writes to WxSecurityStore first and, only if that returns false, to PrefsUtils
 * under the same key. Every getter reads WxSecurityStore first and turns to PrefsUtils when the
 * secure value is empty (strings) or 0 (numbers). So a plain copy is seen only while the secure
 * store has nothing.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;

public class LoginStore {
    /**
     * getAccountType returns 0 when neither store holds a type, which equals neither of these
     * values.
     */
    public static long accountTypeOne = 1;
    public static long accountTypeTwo = 2;

	/**
	 * 设置当前登录的userId
	 * 
	 * @param userId
	 */
	public static void setLoginUserId(String userId) {
		boolean success = WxSecurityStore.putString("_login_user_id", userId);
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putString(IMChannel.c(), "_login_user_id", userId);
		}
	}

	/**
	 * 获取当前登录的userId
	 */
	public static String getLoginUserId() {
		// An empty string from the secure store counts as missing, so a securely stored "" still
		// reads the plain copy.
		String lastUserId = WxSecurityStore.getString("_login_user_id");
		// 如果读取失败，或者是普通存储时期，就直接走普通存储
		if (TextUtils.isEmpty(lastUserId)) {
			lastUserId = PrefsUtils.getString(IMChannel.c(),
					"_login_user_id");
		}
		return lastUserId;
	}
	
	/**
	 * 设置登录的Token
	 * 
	 * @param token
	 */
	public static void setLoginToken(String token){
		boolean success = WxSecurityStore.putString("_login_token", token);
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putString(IMChannel.c(), "_login_token", token);
		}
	}
	
	/**
	 * 获取登录的token
	 */
	public static String getLoginToken(){
		String token  = WxSecurityStore.getString("_login_token");
		// 如果读取失败，或者是普通存储时期，就直接走普通存储
		if (TextUtils.isEmpty(token)) {
			token = PrefsUtils.getString(IMChannel.c(),
					"_login_token");
		}
		return token;
	}
	/**
	 * 设置appKey
	 * 
	 * @param appKey
	 */
	public static void setAppKey(String appKey){
		boolean success = WxSecurityStore.putString("_appkey", appKey);
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putString(IMChannel.c(), "_appkey", appKey);
		}
	}
	/**
	 * 获取appKey
	 */
	public static String getAppKey(){
		String appKey  = WxSecurityStore.getString("_appkey");
		// 如果读取失败，或者是普通存储时期，就直接走普通存储
		if (TextUtils.isEmpty(appKey)) {
			appKey = PrefsUtils.getString(IMChannel.c(),
					"_appkey");
		}
		return appKey;
	}
	
	/**
	 * 设置账号登录密码的类型
	 * 
	 * @param pwdType
	 */
	public static void setPwdType(int pwdType) {
		// The secure store keeps the type as a long while the fallback keeps an int; getPwdType
		// casts the long back.
		boolean success = WxSecurityStore.putLong("_pwd_type", pwdType);
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putInt(IMChannel.c(), "_pwd_type", pwdType);
		}
	}

	/**
	 * 获取账号登录密码的类型
	 */
	public static int getPwdType() {
		long PwdType = WxSecurityStore.getLong("_pwd_type");
		// 如果读取失败，或者是普通存储时期，就直接走普通存储(读取不到数据时返回-1)
		if (PwdType == 0) {
			// Any 0 from the secure store, whether stored or missing, is read as absent here.
			PwdType = PrefsUtils.getIntOrDefault(
					IMChannel.c(), "_pwd_type", -1);
		}
		return (int)PwdType;
	}
	

	/**
	 * 设置已注销
	 * 
	 */
	public static void markLogout() {
		// Logout and login share the key "_HAS_LOUGOUT_", so whichever of markLogout and markLogin
		// ran last wins.
		boolean success = WxSecurityStore.putString("_HAS_LOUGOUT_", "logout");
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putString(IMChannel.c(), "_HAS_LOUGOUT_", "logout");
		}
	}

	public static void markLogin() {
		boolean success = WxSecurityStore.putString("_HAS_LOUGOUT_", "login");
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putString(IMChannel.c(), "_HAS_LOUGOUT_", "login");
		}
	}

	public static boolean isLoggedOut() {
		String key = WxSecurityStore.getString("_HAS_LOUGOUT_");
		if (TextUtils.isEmpty(key)) {
			key = PrefsUtils.getString(IMChannel.c(), "_HAS_LOUGOUT_");
		}
		// Only the exact value "logout" counts, so a key that was never set yields false.
		return "logout".equals(key);

	}
	
	/**
	 * 设置Account类型
	 */
	public static void setAccountType(long type){
		boolean success = WxSecurityStore.putLong("_account_type", type);
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putLong(IMChannel.c(), "_account_type", type);
		}
	}
	
	/**
	 * 获取Account类型
	 */
	public static long getAccountType(){
		long accoutType = WxSecurityStore.getLong("_account_type");
		// 如果读取失败，或者是普通存储时期，就直接走普通存储
		if (accoutType == 0) {
			accoutType = PrefsUtils.getLongOrDefault(
					IMChannel.c(), "_account_type", 0);
		}
		return accoutType;
	}

	
	/**
	 * 设置AppId
	 */
	public static void setAppId(int id){
		// The int id is widened to long in both stores, and getAppId narrows it back with a cast.
		boolean success = WxSecurityStore.putLong("_appid", id);
		if (!success) {
			// 安全存储失败,降级到普通存储
			PrefsUtils.putLong(IMChannel.c(), "_appid", id);
		}
	}
	
	/**
	 * 获取AppId
	 */
	public static int getAppId(){
		long appId = WxSecurityStore.getLong("_appid");
		// 如果读取失败，或者是普通存储时期，就直接走普通存储
		if (appId == 0) {
			// The same zero-as-absent rule as the other numeric getters applies; nothing stored
			// yields 0.
			appId = (int) PrefsUtils.getLongOrDefault(
					IMChannel.c(), "_appid", 0);
		}
		return (int)appId;
	}
}

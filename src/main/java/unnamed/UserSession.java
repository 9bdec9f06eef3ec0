/*
 * Stores and reads the logged-in patient's session. saveLoginUser copies gesture flags from the
 * login response into AppConfig and writes profile fields and the SessionKey to the loginUser
 * preferences. It then saves the phone to the userpHone preferences and records the account in
 * AccountHistory before setting AppConfig.selectedIndex and AppConfig.token. getUserInfo and
 * getSessionParams read loginUser back and return null when no user id or session key is stored.
 * clearLoginUser empties loginUser and resets the same AppConfig fields, but leaves the saved
 * phone and the account history in place.
 */
package unnamed;

import android.content.SharedPreferences;

import com.dorvavan.common.DorvavanApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserSession {

    public static void saveLoginUser(JSONObject resp) {

        AppConfig.debugMode = false;

        // 图形密码
        AppConfig.nickname = resp.optString("gesturePassword");
        // optInt yields 0 for a missing key, so an absent gestureMarkFlag gives false.
        AppConfig.isUploading = resp.optInt("gestureMarkFlag") == 1;

        int gestureSwitch = resp.optInt("gestureCloseFlag");
        // Only 1 and 2 give false. Any other value, including the 0 that a missing
        // gestureCloseFlag yields, gives true.
        if (gestureSwitch == 1 || gestureSwitch == 2) {
            AppConfig.isPaused = false;
        } else {
            AppConfig.isPaused = true;
        }

        SharedPreferences.Editor editor = DorvavanApp.APP_CONTEXT.getSharedPreferences("loginUser", 0).edit();
        // The opt* getters return 0 or "" for missing keys. A response without an id therefore
        // stores 0, after which getUserInfo and getSessionParams return null.
        int userId = resp.optInt("id");
        String sessionKey = resp.optString("sessionkey");
        long birthday = resp.optLong("birthday");
        int sex = resp.optInt("gender");
        editor.putInt("PatientId", userId);
        editor.putLong("birthday", birthday);
        editor.putInt("gender", sex);
        editor.putString("SessionKey", sessionKey);
        editor.putString("nickName", resp.optString("nickName"));
        editor.putString("logoLink", resp.optString("logoLink"));
        editor.putBoolean("user_super_type", resp.optInt("adminFlag") == 1);
        AppConfig.loadedCount = resp.optInt("followCount");
        editor.putString("name", resp.optString("name"));
        editor.putString("nickName", resp.optString("nickName"));
        editor.commit();

        // save login user
        String phone = resp.optString("mobile");
        savePhone(phone);
        // The full phone is passed here, and AccountHistory masks it itself. That call does
        // nothing when userId is 0.
        AccountHistory.saveAccount(userId, phone, resp.optString("logoLink"), resp.optString("token"));

        AppConfig.selectedIndex = userId;
        AppConfig.token = sessionKey;
        // The id goes in as its decimal string, for example 42 becomes "42".
        AccountCleaner.login(userId + "", sessionKey);
    }

    /**
     * Rewrites only profile fields and leaves PatientId and SessionKey as they are, so the session
     * survives a profile update. A key missing from resp overwrites the stored value with 0 or "".
     */
    public static void updateUserProfile(JSONObject resp) {
        SharedPreferences.Editor editor = DorvavanApp.APP_CONTEXT.getSharedPreferences("loginUser", 0).edit();

        long birthday = resp.optLong("birthday");
        int sex = resp.optInt("gender");

        editor.putLong("birthday", birthday);
        editor.putInt("gender", sex);
        editor.putString("nickName", resp.optString("nickName"));
        editor.putString("logoLink", resp.optString("logoLink"));
        editor.putString("name", resp.optString("name"));
        editor.putString("nickName", resp.optString("nickName"));
        editor.commit();
    }

    public static void savePhone(String phone) {
        SharedPreferences.Editor userPhoneEditor = DorvavanApp.APP_CONTEXT.getSharedPreferences("userpHone", 0).edit();
        userPhoneEditor.putString("phone", phone);
        userPhoneEditor.commit();
    }

    public static Map<String, String> getUserInfo() {

        Map<String, String> userMap = null;

        SharedPreferences loginUserPrefer = DorvavanApp.APP_CONTEXT.getSharedPreferences("loginUser", 0);
        String phone = getSavedPhone();
        int id = loginUserPrefer.getInt("PatientId", 0);
        String sessionKey = loginUserPrefer.getString("SessionKey", null);

        // Requires a non-zero id and a non-null key, and returns null rather than an empty map
        // otherwise. An empty key passes this check, whereas getSessionParams rejects it.
        if (id != 0 && sessionKey != null) {

            userMap = new HashMap<String, String>();

            userMap.put("phone", phone);
            userMap.put("birthday", loginUserPrefer.getLong("birthday", 0L) + "");
            userMap.put("gender", loginUserPrefer.getInt("gender", 0) + "");
            userMap.put("nickName", loginUserPrefer.getString("nickName", ""));
            userMap.put("logoLink", loginUserPrefer.getString("logoLink", ""));
            userMap.put("name", loginUserPrefer.getString("name", ""));
            userMap.put("PatientId", loginUserPrefer.getInt("PatientId", 0) + "");
            userMap.put("regType", loginUserPrefer.getString("regType", "0"));

        }

        return userMap;
    }

    public static Map<String, Object> getSessionParams() {

        Map<String, Object> params = null;

        SharedPreferences prefer = DorvavanApp.APP_CONTEXT.getSharedPreferences("loginUser", 0);
        int currentLoginUserId = prefer.getInt("PatientId", 0);
        String currentLoginUserToken = prefer.getString("SessionKey", null);

        if (currentLoginUserId != 0 && !ValidateUtils.isEmpty(currentLoginUserToken)) {
            params = new HashMap<>();
            params.put("PatientId", currentLoginUserId);
            params.put("SessionKey", currentLoginUserToken);

            // As a side effect, each successful call copies the stored id and key into
            // AppConfig.selectedIndex and AppConfig.token.
            AppConfig.selectedIndex = currentLoginUserId;
            AppConfig.token = currentLoginUserToken;
        }

        return params;
    }

    public static String getSavedPhone() {

        String phone = "";
        SharedPreferences phoneUserPrefer = DorvavanApp.APP_CONTEXT.getSharedPreferences("userpHone", 0);
        // Returns "" when no phone has been saved. clearLoginUser does not touch this store.
        phone = phoneUserPrefer.getString("phone", "");

        return phone;
    }

    public static void clearLoginUser() {

        AppConfig.nickname = "";
        AppConfig.isUploading = false;
        AppConfig.isPaused = false;

        SharedPreferences loginUserPrefer = DorvavanApp.APP_CONTEXT.getSharedPreferences("loginUser", 0);
        SharedPreferences.Editor editor = loginUserPrefer.edit();
        // clear drops every key in loginUser, including any this class never writes. The userpHone
        // preferences and AccountHistory stay untouched.
        editor.clear();
        editor.commit();

        AppConfig.selectedIndex = 0;
        AppConfig.token = "";
    }
}

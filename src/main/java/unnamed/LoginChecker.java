/*
 * Treats a user as logged in when UserSession holds session parameters, and opens LoginNewActivity
 * otherwise. checkLogin opens a plain login screen. redirectToLogin first clears the chat account,
 * the selected account's token and the login user, then launches with extras for the session-lost
 * case. Both paths go through startLogin, which adapts the intent to the kind of context. encrypt
 * turns text into Base64 AES ciphertext using a key from string resources.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.dorvavan.common.DorvavanApp;
import com.dorvavan.dorvavan.login.LoginNewActivity;
import com.dorvavan.market.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Login state: the gate that sends a logged-out user to the login screen, the session-lost
 * redirect, and the password encryption the server expects (passwordAes).
 */
public class LoginChecker {

    /**
     * Receives the logged-in user's info that app/init returns.
     */
    public static LoginChecker instance = new LoginChecker();

    /**
     * Keeps the user's own authority tiles for the chat role panel.
     */
    public void handleUserInfo(JSONObject userInfo) {
        // optJSONArray gives null when "authList" is missing or not an array, so selfAuthList
        // becomes null in that case.
        AccountCleaner.selfAuthList = userInfo.optJSONArray("authList");
    }

    /**
     * A session is stored; also re-syncs AppConfig's id and token from it.
     */
    public static boolean isLoggedIn() {
        return UserSession.getSessionParams() != null;
    }

    /**
     * The context is ignored, and the result is the same as the no-argument form.
     */
    public static boolean isLoggedIn(Context context) {
        return isLoggedIn();
    }

    /**
     * True when logged in; otherwise opens the login screen and returns false.
     */
    public static boolean checkLogin(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        // The caller gets false at once, and the login outcome is not awaited.
        startLogin(context, new Intent(context, LoginNewActivity.class));
        return false;
    }

    /**
     * The session was lost: logs out of chat, drops the stored session and opens the login screen
     * without a way back.
     */
    public static void redirectToLogin(Context context) {
        // All three clears run before the activity starts, so the login screen opens only after
        // the stored state is dropped.
        AccountCleaner.clean();
        AccountHistory.clearToken(AppConfig.selectedIndex);
        UserSession.clearLoginUser();

        Intent intent = new Intent(context, LoginNewActivity.class);
        // These three boolean extras mark the session-lost launch, and checkLogin sets none of
        // them.
        intent.putExtra("sessionOut", true);
        intent.putExtra("noBack", true);
        intent.putExtra("isMainView", true);
        startLogin(context, intent);
    }

    private static void startLogin(Context context, Intent intent) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * AES (ECB, PKCS5 padding) with the login_aes_key setting, Base64 without line breaks; an
     * empty string when encryption fails.
     */
    public static String encrypt(String text) {
        try {
            // The key is the UTF-8 bytes of the resource string. AES accepts only 16, 24 or 32
            // byte keys, so any other length makes init throw and the method returns "".
            byte[] key = DorvavanApp.APP_CONTEXT.getString(R.string.login_aes_key).getBytes("UTF-8");
            // ECB with PKCS5 padding works in 16-byte blocks. For example, a 5-byte password pads
            // to one 16-byte block, and Base64 encodes it as 24 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null text, ends here with an empty string instead of an
            // exception.
            e.printStackTrace();
            return "";
        }
    }
}

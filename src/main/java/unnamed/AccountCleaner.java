package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.dorvavan.common.DorvavanApp;
import com.dorvavan.market.R;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's side of chat: the IM kit of the logged-in user, opening a chat or its settings,
 * switching the chat with a patient on or off, and the IM logout.
 */
public class AccountCleaner {

    /**
     * IM kit of the logged-in user; null while chat is not logged in.
     */
    public static YWIMKit imKit;

    /**
     * The chat screen currently open.
     */
    public static Activity activity;

    /**
     * The chat partner's profile (friendFlag, authList, logoLink, name, nickName).
     */
    public static JSONObject friendInfo;

    /**
     * The logged-in user's own authority tiles.
     */
    public static JSONArray selfAuthList;

    /**
     * Whether the chat with the current partner is open.
     */
    public static boolean chatOpened;

    public static String getAppKey() {
        return DorvavanApp.APP_CONTEXT.getString(R.string.im_app_key);
    }

    /**
     * Opens the chat with the given IM user.
     */
    public static void openChat(Context context, String userId) {
        if (imKit == null || ValidateUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = imKit.getChattingActivityIntent(userId, getAppKey());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the chat's more panel for the given IM user.
     */
    public static void openChatSettings(Activity activity, String uid) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.dorvavan.market.im.DoctorImOnClickRightAssistActivity");
        intent.putExtra("userId", uid);
        intent.putExtra("right", true);
        activity.startActivity(intent);
    }

    /**
     * Switches the chat between the logged-in doctor and the patient of the given chat panel (its
     * userId extra) on or off.
     */
    public static void cleanAccount(final Activity activity) {
        String patientId = activity.getIntent().getStringExtra("userId");
        final boolean open = !chatOpened;
        ApiRequests2.updateImFlag(activity, patientId, AppConfig.selectedIndex + "", open, new LoginCallback(activity) {
            @Override
            public void onSuccess(Response response, JSONObject obj) {
                int resCode = obj.optInt("resCode");
                if (resCode == 0) {
                    chatOpened = open;
                    AppUtils.showToast(open ? "已打开聊天" : "已关闭聊天");
                } else {
                    handleStatus(resCode, obj.optString("resMsg"));
                }
            }
        });
    }

    /**
     * Logs out of chat and forgets the chat state.
     */
    public static void clean() {
        if (imKit != null) {
            imKit.logout();
            imKit = null;
        }
        activity = null;
        friendInfo = null;
        selfAuthList = null;
        chatOpened = false;
    }
}

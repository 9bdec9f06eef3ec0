/*
 * Holds the app's chat state in static fields shared by every caller: the IM session and kit made
 * at login, the open chat screen, the chat partner's profile and the chat-open flag. login must
 * come first, since openChat does nothing while imKit is null. openChat and openProfile both go
 * through loadRoles, which stores the partner's profile and the user's clinic lists in
 * CalendarConstants and sets two AppConfig flags from them. cleanAccount flips chatOpened through
 * a server call, and clean logs out of IM and clears the rest.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.service.WXContextDefault;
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
     * The IM session of the logged-in user; null while chat is not logged in.
     */
    private static AccountSession imSession;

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
        // The key comes from the app's string resources, so every IM call uses the same one.
        return DorvavanApp.APP_CONTEXT.getString(R.string.im_app_key);
    }

    /**
     * Logs the user who just logged into the app into chat as well: the IM user id is the app's
     * user id and the session key serves as its password. The kit is there at once; the login
     * itself finishes in the background.
     */
    public static void login(String userId, String password) {
        // Any earlier session and kit are logged out first, so only one IM login is held.
        logoutIm();
        String imUserId = ConversationIdHelper.toLongUserId(userId);
        AccountInfo accountInfo = new AccountInfo(new WXContextDefault(imUserId));
        accountInfo.getLoginParam().setPwdType(WXType.WXPwdType.password);
        accountInfo.getLoginParam().setPassword(password);
        AccountSession session = new AccountSession(accountInfo, ConversationIdHelper.getPrefix());
        YWContactManagerImpl contactService = new YWContactManagerImpl();
        // The session, its IM context and the contact service refer to each other, so all three
        // are wired before the login starts.
        session.setImContext(new ImContext(getAppKey(), session, contactService));
        session.bindAdvices();
        contactService.setAccount(session);
        MessageFileDownloader fileDownloader = new MessageFileDownloader();
        fileDownloader.setSession(session);
        // Both outcomes are only logged; a failed login still leaves the session and kit set
        // below.
        session.login(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                Logger.d("AccountCleaner", "IM login ok");
            }

            @Override
            public void onError(int code, String info) {
                Logger.d("AccountCleaner", "IM login failed: " + code + " " + info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, 10000);
        // Binding happens as soon as the login call returns, without waiting for it to finish.
        WXAPI.getInstance().bind(session, contactService, fileDownloader);
        imSession = session;
        // The kit gets the app's own user id, not the converted IM id.
        imKit = new YWIMKit(DorvavanApp.APP_CONTEXT, userId, getAppKey());
    }

    /**
     * Opens the chat with the given IM user.
     */
    public static void openChat(Context context, String userId) {
        // Without a kit, or with an empty id, nothing happens.
        if (imKit == null || ValidateUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = imKit.getChattingActivityIntent(userId, getAppKey());
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The last partner's profile is dropped at once so the chat's panels never show it while
        // the roles load; no activity is started afterwards.
        friendInfo = null;
        loadRoles(context, userId, null);
    }

    /**
     * Opens the chat's more panel for the given IM user.
     */
    public static void openChatSettings(Activity activity, String uid) {
        Intent intent = new Intent();
        // The target is named by a class-name string, so renaming that class breaks this only at
        // run time.
        intent.setClassName(activity, "com.dorvavan.market.im.DoctorImOnClickRightAssistActivity");
        intent.putExtra("userId", uid);
        intent.putExtra("right", true);
        activity.startActivity(intent);
    }

    /**
     * Opens the role panel of a user whose head was tapped in a chat, once his profile and roles
     * are in.
     */
    public static void openProfile(Activity activity, String uid) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.dorvavan.market.im.DoctorImOnClickAssistActivity");
        intent.putExtra("userId", uid);
        intent.putExtra("profile", true);
        // The panel starts only once loadRoles succeeds; on a failed request it never opens.
        loadRoles(activity, uid, intent);
    }

    /**
     * From user/findRole: the profile of the chat partner (or of a tapped head other than the
     * user's own) for the chat's panels, and the logged-in user's clinics in each role (founder or
     * assistant: the first tab; doctor: the other); then starts next, if any.
     */
    private static void loadRoles(final Context context, final String userId, final Intent next) {
        ApiRequests2.findRole(context, userId, new LoginCallback(context) {
            @Override
            public void onSuccess(Response response, JSONObject obj) {
                // A non-zero resCode reaches the user only when an activity was waiting; the
                // background load from openChat fails silently and keeps the old clinic lists.
                if (obj.optInt("resCode") != 0) {
                    if (next != null) {
                        handleStatus(obj.optInt("resCode"), obj.optString("resMsg"));
                    }
                    return;
                }
                // When the id equals AppConfig.selectedIndex as text the tapped head is the user's
                // own, and friendInfo keeps the partner's profile.
                if (!userId.equals(AppConfig.selectedIndex + "")) {
                    friendInfo = obj;
                }
                // Fresh arrays on each success, so no earlier role carries over. Example: roles
                // with roleType 1, 0 and 2 put one in otherTabClinics and two in firstTabClinics.
                CalendarConstants.firstTabClinics = new JSONArray();
                CalendarConstants.otherTabClinics = new JSONArray();
                JSONArray roles = obj.optJSONArray("roleList");
                for (int i = 0; roles != null && i < roles.length(); i++) {
                    JSONObject role = roles.optJSONObject(i);
                    (role.optInt("roleType") == 1 ? CalendarConstants.otherTabClinics : CalendarConstants.firstTabClinics).put(role);
                }
                // Both flags follow only whether each list has any entry.
                AppConfig.loggedIn = CalendarConstants.firstTabClinics.length() > 0;
                AppConfig.isReady = CalendarConstants.otherTabClinics.length() > 0;
                if (next != null) {
                    context.startActivity(next);
                }
            }
        });
    }

    /**
     * Switches the chat between the logged-in doctor and the patient of the given chat panel (its
     * userId extra) on or off.
     */
    public static void cleanAccount(final Activity activity) {
        String patientId = activity.getIntent().getStringExtra("userId");
        // The new state is the opposite of the current flag, but chatOpened changes only when the
        // server answers resCode 0; a failed call leaves it unchanged.
        final boolean open = !chatOpened;
        ApiRequests2.updateImFlag(activity, patientId, AppConfig.selectedIndex + "", open, new LoginCallback(activity) {
            @Override
            public void onSuccess(Response response, JSONObject obj) {
                int resCode = obj.optInt("resCode");
                if (resCode == 0) {
                    chatOpened = open;
                    // The toast text names the new state.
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
        // login resets only the session and kit, so this is what also clears the partner data and
        // chatOpened.
        logoutIm();
        activity = null;
        friendInfo = null;
        selfAuthList = null;
        chatOpened = false;
    }

    private static void logoutIm() {
        if (imSession != null) {
            // Passing null gives the IM logout no callback; the field is cleared at once, not when
            // the logout finishes.
            imSession.loginOut(null);
            imSession = null;
        }
        if (imKit != null) {
            imKit.logout();
            imKit = null;
        }
    }
}

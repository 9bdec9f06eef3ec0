/*
 * Static helpers for the chat UI: checks on the launching intent, the package and the foreground
 * task; rendering of @mentions as image spans; and resolution of a user's display name. Name
 * resolution tries, in order, the profile callbacks registered on the contact service, then the
 * stored contact's user name or profile name, then the caller's default, and finally falls back to
 * the user id. highlightMentions keeps one lazily read text size in a static field shared across
 * calls.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.appmonitor.tiptool.DensityUtil;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImContactResolver {

    public static boolean isThirdAppIntent(Activity activity) {
        boolean result = false;
        if (null != activity) {
            String action = activity.getIntent().getAction();
            if (!TextUtils.isEmpty(action) && action.equals("action_thirdApp")) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isTripApp(Context mContext) {
        boolean result = false;
        if (mContext != null) {
            String packageName = mContext.getPackageName();
            // Matched by prefix, so any package whose name starts this way counts.
            if (!TextUtils.isEmpty(packageName) && packageName.startsWith("com.taobao.trip")) {
                result = true;
            }
        }
        return result;
    }

    public static String qianniuPackage = "com.taobao.qianniu";

    /**
     * Whether the top task belongs to this application.
     * @param mContext
     * @return
     */
    public static boolean isAppInForeground(Context mContext) {
        boolean result = false;
        String foregroundPackageName = "";
        ActivityManager am = null;
        am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Asks only for the most recent task. Any exception here, including one from a null
            // service, leaves the result false.
            List<ActivityManager.RunningTaskInfo> runningTaskList = am.getRunningTasks(1);
            if (runningTaskList != null && runningTaskList.size() > 0) {
                ComponentName component = runningTaskList.get(0).topActivity;

                if (component != null) {
                    foregroundPackageName = component.getPackageName();
                    if (!TextUtils.isEmpty(foregroundPackageName)
                            && foregroundPackageName.equals(mContext
                                    .getPackageName())) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static SpannableStringBuilder highlightMentions(SpannableStringBuilder sb, final Context context, int groupInfo, final HashMap<String, String> contactSpans, int mScreenWidth) {
        String content = sb.toString();
        // Matches '@', then one or more characters other than space, '^' or newline, then one
        // space. In "hi @Tom ok" the match is "@Tom " with its trailing space; the '@' and the
        // space are stripped before lookup.
        String pattern = "@[^ ^\\n]{1,} ";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);

        while (m.find()) {
            // A fresh TextView per match carries the mention's text size and colour into
            // buildTextDrawable.
            TextView textView = new TextView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            // The size is read from the dimension resource once and kept in mentionTextSize. If
            // that yields 0, 60 px is stored instead, so later calls skip the lookup either way.
            if (mentionTextSize == 0) {
                mentionTextSize = context.getResources().getDimensionPixelSize(ResourceUtils.getResourceId(context, "dimen", "aliwx_common_text_size"));
            }
            if (mentionTextSize == 0) {
                mentionTextSize = 60;
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mentionTextSize);
            textView.setTextColor(ResourceUtils.getColor2("aliwx_black"));
            // The value of IMChannel.f() selects the lookup. With TcmsCode.CODE, the stripped name
            // must be one of contactSpans' values and the width limit is screen width minus 35 dp;
            // with 2, it must be one of its keys and the limit is minus 20 dp.
            if (IMChannel.f() == TcmsConstants.TcmsCode.CODE) {
                String s = content.substring(m.start(), m.end());
                if (contactSpans.containsValue(s.replace("@", "").replace(" ", ""))) {
                    Drawable drawable = ImUtils.buildTextDrawable("", "", s, textView,
                            mScreenWidth - DensityUtil.dip2px(context, 35));
                    if (null != drawable) {
                        // Bounds are the drawable's intrinsic size passed through dip2px, so it is
                        // scaled by screen density.
                        drawable.setBounds(0, 0, DensityUtil.dip2px(context, drawable.getIntrinsicWidth()), DensityUtil.dip2px(context, drawable.getIntrinsicHeight()));
                        ImageSpan span = new ImageSpan(drawable, s,
                                DynamicDrawableSpan.ALIGN_BOTTOM);
                        // The image span covers the whole match, trailing space included, and
                        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside it.
                        sb.setSpan(span, m.start(),
                                m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (IMChannel.f() == 2){
                String s = content.substring(m.start(), m.end());
                if (contactSpans.containsKey(s.replace("@", "").replace(" ", ""))) {
                    Drawable drawable = ImUtils.buildTextDrawable("", "", s, textView,
                            mScreenWidth - DensityUtil.dip2px(context, 20));
                    if (null != drawable) {
                        drawable.setBounds(0, 0, DensityUtil.dip2px(context, drawable.getIntrinsicWidth()), DensityUtil.dip2px(context, drawable.getIntrinsicHeight()));
                        ImageSpan span = new ImageSpan(drawable, s, DynamicDrawableSpan.ALIGN_BOTTOM);
                        sb.setSpan(span, m.start(),
                                m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

        }

        return sb;
    }

    /**
     * Zero until highlightMentions first sets it.
     */
    private static float mentionTextSize;

    @Deprecated
    public static IYWContact getContact(String userId, String appKey) {
        IYWContact user = null;
        ContactManagerBase contactService = WXAPI.getInstance().getContactService();
        if (contactService != null) {
            user = contactService.getContactProfileInfo(userId, appKey);
        }
        return user;
    }

    public static String getMessageAuthorName(YWMessage msg, String defaultName) {
        if (msg == null)
            return null;
        // A null message yields null, not defaultName.
        return resolveDisplayName(msg.getAuthorUserId(), msg.getAuthorAppkey(), defaultName);
    }

    /**
     * A name is usable only if it is non-empty and differs from userId. Tries the plain profile
     * callback's show name first, then the cross-app callback's, which is asked only when the
     * first returned no contact, then the stored contact's user name.
     */
    public static String resolveDisplayName(String userId, String appKey, String defaultName) {
        IYWContact author = null;
        IYWContactProfileCallback callback = null;
        IYWCrossContactProfileCallback crossCallback = null;
        ContactManagerBase contactService = WXAPI.getInstance().getContactService();
        if(contactService != null){
            callback = contactService.getContactProfileCallback();
            crossCallback = contactService.getCrossContactProfileCallback();
            if (callback != null) {
                author = callback.onFetchContactInfo(userId);
            }

            if (author == null && crossCallback != null) {
                author = crossCallback.onFetchContactInfo(userId, appKey);
            }
            if (author != null && !TextUtils.isEmpty(author.getShowName())
                    && !TextUtils.equals(author.getShowName(), userId)) {
                return author.getShowName();
            }
        }

        String profileName = null;
        if(contactService != null){
            // Only a Contact instance supplies names. Its profile name is kept for the fallback
            // below rather than returned at once, so a usable defaultName wins over it.
            IYWContact localContact = contactService.getContactByAppKey(appKey, userId);
            if (localContact instanceof Contact) {
                Contact contact = (Contact) localContact;
                String name = contact.getUserName();
                profileName = contact.getUserProfileName();
                if (!TextUtils.isEmpty(name) && !name.equals(userId)) {
                    return name;
                }

                if (!TextUtils.isEmpty(profileName) && !profileName.equals(userId)) {

                } else {
                    profileName = null;
                }
            }
        }

        // defaultName is replaced only when empty or equal to userId. It becomes the profile name
        // if that is usable; otherwise it becomes userId after getContactProfileInfo is called,
        // whose result is not used. An empty defaultName with no stored contact therefore returns
        // userId.
        if (TextUtils.isEmpty(defaultName) || TextUtils.equals(defaultName, userId)){
            if(!TextUtils.isEmpty(profileName)){
                defaultName = profileName;
            }else{
                if(contactService != null){
                    contactService.getContactProfileInfo(userId, appKey);
                }
                defaultName = userId;
            }
        }
        return defaultName;
    }
}

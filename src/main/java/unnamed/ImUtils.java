/*
 * Static helpers for the chat UI and SDK setup. They format timestamps for the chat window and the
 * conversation list against a fixed UTC+8 day boundary, and build one-line message summaries by
 * message subtype. They also mark text with self/other markers, fetch app-key prefix rules from a
 * server chosen by environment, and do small storage, view, size and density conversions.
 * formatRelativeTime and formatDisplayTime both compare getDayStartMillis(when) with now. The
 * static SimpleDateFormat fields and mainHandler are shared by every caller, and fetchAppPrefixes
 * reports failures through showToast.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.model.message.ProfileCardMessage;
import com.alibaba.mobileim.lib.model.message.ShareMessage;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.tcms.env.YWEnvManager;
import com.alibaba.tcms.env.YWEnvType;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class ImUtils {

    /**
     * Handler bound to the main looper, so showToast can be called from any thread and the Toast
     * is still created on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posting lets fetchAppPrefixes, the only caller in this class, report failures from whatever
     * thread it runs on. The text shows for Toast.LENGTH_SHORT using the application context.
     */
    private static void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }


    /**
     * Shared static formatters in the default locale and the device time zone. monthDay and
     * yearMonthDay serve formatDisplayTime, while hourMinute and monthDayTime serve
     * formatRelativeTime.
     */
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * 聊天记录窗口时间显示：今天~前天以外显示格式“09-26 13:13”.
     */
    public static String formatRelativeTime(long now, long when) {
        String dateString = "";

        // Returns an empty string when now is zero or negative. dif is the start of when's UTC+8
        // day minus now. A dif in (-86400000, 0] means now falls inside that day, (0, 86400000]
        // means up to one day before it, and (86400000, 172800000] up to two days before. Example:
        // when's day starts at T and now = T + 13h13m, so dif = -47580000 and the result is 今天
        // followed by now as HH:mm.
        if (now > 0) {
            Date date = new Date(now);

            long dayTime = getDayStartMillis(when);

            long dif = dayTime - now;

            //当前时间不在今天~前天的时间范围
            if (dif > 2 * 86400000 || dif <= -86400000) {
                // Outside that three-day window the day word is dropped and now is printed as
                // MM-dd HH:mm.
                dateString = monthDayTimeFormat.format(new Date(now));
            } else {
                dateString = hourMinuteFormat.format(date);

                if (dif <= 0) {
                    dateString = "今天" + dateString;
                } else if (dif <= 1 * 86400000) {
                    dateString = "昨天" + dateString;
                } else if (dif <= 2 * 86400000) {
                    dateString = "前天" + dateString;
                }
            }
        }

        return dateString;
    }

    /**
     * 会话列表时间显示
     */
    public static String formatDisplayTime(long now, long when) {
        String dateString = "";

        if (now > 0) {
            // Uses the same dif window as formatRelativeTime. Outside it the result is a date
            // only; inside it is a UTC+8 clock time worked out by hand.
            long dayTime = getDayStartMillis(when);

            long dif = dayTime - now;

            //当前时间不在今天~前天的时间范围
            if (dif > 2 * 86400000 || dif <= -86400000) {
                //同一年

                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                long jan01 = when;
                if (cal != null) {
                    // Calendar.getInstance is lenient, so month 0 with day 0 resolves to the last
                    // day of December of the previous year, at the current GMT time of day.
                    // sameYear is therefore true whenever now is later than that instant, which
                    // tests now against the current year rather than against when.
                    cal.set(Calendar.DAY_OF_MONTH, 0);
                    cal.set(Calendar.MONTH, 0);
                    jan01 = cal.getTimeInMillis();
                }
                boolean sameYear = jan01 - now < 0;

                Date date = new Date(now);

                if (sameYear) {
                    // Same year prints MM月dd日 and otherwise yyyy年MM月dd日, both formatted from now.
                    dateString = monthDayFormat.format(date);
                } else {
                    dateString = yearMonthDayFormat.format(date);
                }
            } else {
                // Shifts now by 8 hours and takes hour-of-day and minute-of-hour from epoch
                // remainders, so the clock is UTC+8 whatever the device zone. Example: now =
                // 3,900,000 ms (01:05 UTC) gives hours 9 and minutes 5, so timesb is 9:05. Hours
                // are not zero-padded but minutes are.
                long hours = ((now + 8 * 60 * 60 * 1000) % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                long minutes = ((now + 8 * 60 * 60 * 1000) % (60 * 60 * 1000)) / (60 * 1000);
                StringBuilder timesb = new StringBuilder();
                timesb.append(hours).append(":");
                if (minutes < 10) {
                    timesb.append('0').append(minutes);
                } else {
                    timesb.append(minutes);
                }
                dateString = timesb.toString();

                // Only the two earlier days get a prefix, so for dif <= 0 the bare time is
                // returned.
                if (dif > 0) {
                    if (dif <= 1 * 86400000) {
                        dateString = "昨天" + dateString;
                    } else if (dif <= 2 * 86400000) {
                        dateString = "前天" + dateString;
                    }
                }

            }
        }

        return dateString;
    }

    /**
     * Picks a retry delay from the app's current NetWorkState: Integer.MAX_VALUE when a() is true,
     * otherwise 10000 when b() is true, and 600000 when neither is.
     */
    public static long getRetryInterval() {
        NetWorkState netWorkState = AppContext.getInstance().getNetWorkState();
        if (netWorkState.a()) {
            return Integer.MAX_VALUE;
        } else {
            if (netWorkState.b()) {
                return 10000;
            } else {
                return 600000;
            }
        }
    }

    /**
     * Rounds when down to the start of its day at a fixed UTC+8 offset by removing whole hours,
     * then whole minutes, then whole seconds from the shifted value; the sub-second remainder
     * stays. Example: when = 1234 gives local 28801234. Removing 8 hours leaves 1234, removing 1
     * second leaves 234, and the result is 234 - 28800000, which is local midnight plus 234 ms.
     */
    private static long getDayStartMillis(long when) {
        long localTime = when + 8 * 60 * 60 * 1000;
        localTime = localTime - localTime % (24 * 60 * 60 * 1000) / (60 * 60 * 1000) * 60 * 60 * 1000;
        localTime = localTime - localTime % (60 * 60 * 1000) / (60 * 1000) * 60 * 1000;
        localTime = localTime - localTime % (60 * 1000) / 1000 * 1000;

        return localTime - 8 * 60 * 60 * 1000;
    }

    /**
     * 裁剪set到指定size，移除最先遍历到的多余元素。
     */
    public static void trimSetToSize(Set set, int maxSize) {
        // A null set, or one already at or under maxSize, is left untouched.
        if (set == null || set.size() <= maxSize) {
            return;
        }
        final int size = set.size();
        // Copies the first size - maxSize elements in iteration order into an array and only then
        // removes them. Removing through set.remove while iterating would make a fail-fast
        // iterator throw ConcurrentModificationException. Example: 5 elements and maxSize 3
        // removes the first two iterated.
        int count = size - maxSize;
        Object[] arrays = new Object[count];
        int i = 0;
        Iterator iterator = set.iterator();
        while (iterator.hasNext() && i < count) {
            Object key = iterator.next();
            arrays[i] = key;
            i++;
        }
        for (Object key : arrays) {
            set.remove(key);
        }
    }


    /**
     * 根据消息类型生成消息概要。
     */
    public static String getMessageSummary(YWMessage message, String selfUserId, YWConversationType conversationType) {
        String sumary = "";
        // A null message gives an empty summary.
        if (message != null) {
            int subType = message.getSubType();
            // Text-like subtypes use the body's own summary, and 65, 52, 55 and -4 are built
            // below. Any subtype not listed gets the upgrade notice at the end.
            if (subType == 0 || subType == -1 || subType == 66 || subType == 17) {
                sumary = message.getMessageBody().getSummary();
            } else if (subType == 1 || subType == 6 || subType == 4) {
                sumary = "[图片]";
            } else if (subType == 2) {
                sumary = "[语音]";
            } else if (subType == 8) {
                sumary = "[位置]";
            } else if (subType == 9) {
                sumary = "[宝贝信息]";
            } else if (subType == 56) {
                sumary = "[订单信息]";
            } else if (subType == 20) {
                sumary = "[贺卡]";
            } else if (subType == 65) {
                // Only a TemplateMessage instance yields a summary, preferring getSummary and
                // falling back to a non-empty title. Otherwise the summary stays empty.
                if (message instanceof TemplateMessage) {
                    TemplateMessage templateMessage = (TemplateMessage) message;
                    sumary = templateMessage.getSummary();
                    if (TextUtils.isEmpty(sumary)) {
                        String title = templateMessage.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            sumary = title;
                        }
                    }
                }
            } else if (subType == 52) {
                // When the message is not already a ProfileCardMessage, a fresh one is filled by
                // unpacking the raw body content with ProfileCardPacker, so the card fields can be
                // read below.
                ProfileCardMessage profileCardMessage = new ProfileCardMessage();
                if (message instanceof ProfileCardMessage) {
                    profileCardMessage = (ProfileCardMessage) message;
                } else {
                    profileCardMessage.setContent(message.getMessageBody().getContent());
                    ProfileCardPacker profileCardUnpacker = new ProfileCardPacker(profileCardMessage);
                    profileCardUnpacker.unpackData(message.getMessageBody().getContent());
                }
                String name = "";
                // Profile type 1 uses the card's display name; every other type uses the short
                // form of the card's user id.
                if (profileCardMessage.getProfileType() == 1) {
                    name = profileCardMessage.getProfileCardShowName();
                } else {
                    name = ConversationIdHelper.getShortUserId(profileCardMessage.getProfileCardUserId());
                }
                //自己发送的名片
                if (TextUtils.equals(message.getAuthorUserId(), selfUserId)) {
                    // The Tribe text names the card's short user id even when a display name
                    // exists. The one-to-one text names the conversation peer and the chosen name.
                    if (conversationType == YWConversationType.Tribe) {
                        sumary = String.format("你向该群推荐了%1$s", ConversationIdHelper.getShortUserId(profileCardMessage.getProfileCardUserId()));
                    } else {
                        sumary = String.format("你向%1$s推荐了%2$s", ConversationIdHelper.getShortUserId(message.getConversationId()), name);
                    }
                } else {
                    String authorUserName = message.getAuthorUserName();
                    if (TextUtils.isEmpty(authorUserName)) {
                        // An empty author name falls back to the sender's short user id.
                        authorUserName = ConversationIdHelper.getShortUserId(message.getAuthorUserId());
                    }
                    sumary = String.format("%1$s向你推荐了%2$s", authorUserName, name);
                }
            } else if (subType == 55) {
                // Same unpack-if-needed pattern as the profile card, here through SharePacker.
                ShareMessage shareMessage = new ShareMessage();
                if (message instanceof ShareMessage) {
                    shareMessage = (ShareMessage) message;
                } else {
                    shareMessage.setContent(message.getMessageBody().getContent());
                    SharePacker sharePacker = new SharePacker(shareMessage);
                    sharePacker.unpackData(message.getMessageBody().getContent());
                }
                long snsId = shareMessage.getSnsId();
                long feedId = shareMessage.getFeedId();
                String prefix = "";
                // The [微淘] prefix is added only when both ids are non-zero.
                if (snsId != 0 && feedId != 0) {
                    prefix = "[微淘]";
                }
                int shareMsgSubType = shareMessage.getShareMsgSubtype();
                // Share subtype 9 shows the text and 10 or 11 the title. Any other share subtype
                // gets the upgrade notice.
                if (shareMsgSubType == 9) {
                    sumary = prefix + shareMessage.getText();
                } else if (shareMsgSubType == 10 || shareMsgSubType == 11) {
                    sumary = prefix + shareMessage.getTitle();
                } else {
                    sumary = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
                }

            } else if (subType == -4) {
                // The content is JSON with drawed_num and has_drawable_ticket, and the four
                // combinations give four texts. Example: drawed_num 2 with has_drawable_ticket
                // true gives 已领2张优惠券,有新优惠券可领!.
                String haveSendMessage = message.getMessageBody().getContent();
                StringBuilder sb = new StringBuilder();
                try {
                    JSONObject obj = new JSONObject(haveSendMessage);
                    Integer drawnCount = obj.getInt("drawed_num");
                    boolean hasTicket = obj.getBoolean("has_drawable_ticket");
                    if (drawnCount > 0 && hasTicket) {
                        sb.append(String.format("已领%d张优惠券", drawnCount));
                        sb.append(",");
                        sb.append("有新优惠券可领");
                        sb.append("!");
                    } else if (drawnCount <= 0 && hasTicket) {
                        sb.append("有新优惠券可领");
                    } else if (drawnCount > 0 && !hasTicket) {
                        sb.append(String.format("已领%d张优惠券", drawnCount));
                    } else {
                        sb.append("当前无优惠券信息");
                    }

                } catch (JSONException e) {
                    //解析失败时概要为空
                }
                sumary = sb.toString();
            } else {
                sumary = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
            }
        }
        return sumary;
    }


    /**
     * 校验是否是在主进程
     */
    public static void checkNotInOtherProcess() {
        // Checked only when IMChannel.a_3 is set. Android names secondary processes with a ':'
        // after the package name, so a colon in the current process name makes this throw
        // RuntimeException.
        if (IMChannel.a_3) {
            String curprocessName = SysUtil.getCurProcessName(SysUtil.sApp);
            if (curprocessName != null && curprocessName.contains(":")) {
                throw new RuntimeException("不能在其他进程调用:" + curprocessName);
            }
        }
    }

    /**
     * 是否在主线程执行
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static long getAvailableSdcardSizeMb() {
        String state = Environment.getExternalStorageState();

        long availSize = 0;
        // Returns 0 when external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // Multiplies in long before dividing and truncates to whole MiB. For example,
            // 2,000,000 free blocks of 4096 bytes are 8,192,000,000 bytes, which gives 7812.
            availSize = availCount * blockSize / 1024 / 1024;
        }
        return availSize;
    }

    public static String appendSelfFlag(String content, boolean isSelf) {
        String message = "";
        if (TextUtils.isEmpty(content)) {
            message = "";
        } else {
            // Strips any SELF or OTHER marker before appending exactly one, so applying this twice
            // does not stack markers. Null or empty content returns "" with no marker.
            message = stripSelfFlags(content);
            if (isSelf) {
                message += "&!@#wxSelfFlag_SELF";
            } else {
                message += "&!@#wxSelfFlag_OTHER";
            }
        }
        return message;
    }

    private static String stripSelfFlags(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        return content.replace("&!@#wxSelfFlag_SELF", "").replace("&!@#wxSelfFlag_OTHER", "");
    }

    public static boolean hasSelfFlag(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // Looks only for the SELF marker, so text carrying the OTHER marker, or no marker, returns
        // false.
        int pos = content.indexOf("&!@#wxSelfFlag_SELF");
        if (pos == -1) {
            return false;
        }

        return true;
    }

    public static Map<String,String> fetchAppPrefixes(final String appKey) {

        // The base URL follows the environment reported by YWEnvManager; any environment not
        // listed uses the same host as PRE.
        YWEnvType envType = YWEnvManager.getEnv(AppContext.getContext());
        String url;
        if (envType == YWEnvType.DAILY) {
            url = "http://203.0.113.1:7011/";
        } else if (envType == YWEnvType.PRE) {
            url = "http://rules.example/";
        } else if (envType == YWEnvType.SANDBOX) {
            url = "http://203.0.113.2/";
        } else if (envType == YWEnvType.TEST) {
            url = "http://203.0.113.3:7011/";
        } else {
            url = "http://rules.example/";
        }
        url += "getapprule?";
        url += "appkey=" + appKey;
        Logger.i("IMUtil", "start getPrefix appkey=" + appKey + " url=" + url);
        // The response body is this call's return value, and null means the request gave nothing
        // back.
        byte[] bytes = CloudHttpClient.getInstance().requestResourceWithCallback(url, null);
        Map<String,String> makeUpAppkeyPrePaires = new HashMap<>();
        try {
            // On that failure the empty map is returned, with a toast shown only when
            // IMChannel.a_3 is set.
            if (bytes == null) {
                Logger.e("IMUtil", "get prefix http fail " + url + " ---请确认网络是否正常，比如有无设置代理");
                if (IMChannel.a_3) {
                    showToast("获取前缀失败" + url);
                }
                return makeUpAppkeyPrePaires;
            }
            String responseStr = new String(bytes, "utf-8");
            JSONObject o = new JSONObject(responseStr);
            // Result map layout: appKey maps to its prefix when that is non-empty, APPID_FROM_SRV
            // maps to the server app id, and each rules entry adds its appkey mapped to its
            // prefix. A rules entry that repeats appKey overwrites the first entry.
            String prefix = "";
            if (o.has("prefix")) {
                prefix = o.getString("prefix");
            }

            if (!TextUtils.isEmpty(prefix)) {
                makeUpAppkeyPrePaires.put(appKey, prefix);
            }


            if (o.has("appid")) {
                final String serverAppId = o.getString("appid");
                makeUpAppkeyPrePaires.put("APPID_FROM_SRV",serverAppId);

            } else {
                Logger.e("IMUtil", "get appid http fail " + url);
                if (IMChannel.a_3) {
                    showToast("获取appid失败" + url);
                }

            }

            // getString throws JSONException when rules is absent, which goes to the catch and
            // returns only the entries added so far. A JSON null reads back as the string "null"
            // and is skipped.
            String rules = o.getString("rules");
            JSONArray rulesJsonArray = null;
            if (!TextUtils.isEmpty(rules) && !rules.equals("null")) {
                rulesJsonArray = o.getJSONArray("rules");
            }
            if (rulesJsonArray != null && rulesJsonArray.length() > 0) {
                for (int i = 0; i < rulesJsonArray.length(); i++) {
                    JSONObject ruleObj = rulesJsonArray.getJSONObject(i);
                    if (ruleObj != null && ruleObj.getString("appkey") != null) {
                        makeUpAppkeyPrePaires.put(ruleObj.getString("appkey"), ruleObj.getString("prefix"));
                    }
                }
            }
            Logger.i("IMUtil", " end getPrefix " + "prefix=" + prefix);
            return makeUpAppkeyPrePaires;

        } catch (UnsupportedEncodingException e) {
            Logger.w("IMUtil", e);
        } catch (JSONException e) {
            Logger.w("IMUtil", e);
        }finally {
            // This log runs on every path, including the early return for null bytes and the
            // normal return.
            Logger.i("IMUtil", " end getPrefix appKey=" + appKey);
        }
        // Reached only after a caught UnsupportedEncodingException or JSONException.
        Logger.w("IMUtil", "prefix is emptry :" + url);
        return makeUpAppkeyPrePaires;
    }

    /**
     * Accepts only the 52 unaccented Latin letters; digits and every non-ASCII letter return
     * false.
     */
    public static final boolean isAsciiLetter(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                ) {
            return true;
        }

        return false;
    }


    public static Bitmap viewToBitmap(View view, int maxMeasureSize) {

        // Measures with UNSPECIFIED in both dimensions so the view takes its natural size, then
        // lays it out at exactly that size so the drawing cache matches it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int SPEC_SIZE = maxMeasureSize * 40;
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The returned Bitmap is the view's drawing cache.
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    public static Drawable buildTextDrawable(String prefix,String suffix,String content, TextView tv, int maxMeasureSize){

        int spanCount = content.length();

        // The TextView is used as an off-screen renderer. It gets prefix + content + suffix on one
        // line, at most maxMeasureSize pixels wide with the middle ellipsized, and is then drawn
        // to a bitmap.
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(content).append(suffix);

        String text = sb.toString();
        tv.setText(text);
        tv.setMaxWidth(maxMeasureSize);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        Bitmap bitmap = viewToBitmap(tv, spanCount);

        BitmapDrawable bdrawable = new BitmapDrawable(bitmap);
        return bdrawable;
    }

    public static String formatFileSize(long size) {
        String fileSizeString = "";
        BigDecimal size1 = new BigDecimal(size);
        BigDecimal size2 = new BigDecimal(1024 * 1024);
        // Divides by 1 MiB to two decimals, rounding up, and uses M only when the result is above
        // 1, otherwise kibibytes. Examples: 1,572,864 bytes gives 1.5M, exactly 1,048,576 gives
        // 1.0, which is not above 1, so 1024.0K, and 500 bytes gives 0.49K.
        float temp = size1.divide(size2,2, BigDecimal.ROUND_UP).floatValue();
        if (temp > 1)
            fileSizeString = temp + "M";
        else {
            temp = size1.divide(new BigDecimal(1024),2, BigDecimal.ROUND_UP).floatValue();
            fileSizeString = temp + "K";
        }
        return fileSizeString;
    }
    public static int dp2px(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: density 1.5
        // and 15 dp give 22.5 + 0.5, so 23 px.
        int px = (int) (dpValue * metrics.density + 0.5f);
        return px;
    }
}

/*
 * Builds the display text for a tribe message. getMessageText reads the system message type of a
 * Message and, for the known types, composes a sentence from the author and changer names that
 * getUserDisplayName resolves. Anything it cannot name falls back to the stored content. The
 * callback is passed unchanged to the tribe manager's name lookup.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.tribe.ITribeManager;
import com.alibaba.mobileim.lib.model.message.Message;

public class TribeMessageFormatter {
    private static String TAG = TribeMessageFormatter.class.getSimpleName();

    public static String getMessageText(long tribeId, YWMessage message, IWxCallback callback) {
        String strContent;
        if(message instanceof Message) {
            Message mtopMessage = (Message)message;
            // Both names are resolved up front, even for ordinary messages, so each call may query
            // the tribe manager and the contact service.
            String userName = getUserDisplayName(tribeId, mtopMessage.getAuthorId(), callback);
            String oprUserName = getUserDisplayName(tribeId, mtopMessage.getChangerId(), callback);

            // Type 0, or an author whose name cannot be resolved, keeps the raw content.
            if(mtopMessage.getTribeSysMsgType() == 0 || TextUtils.isEmpty(userName)) strContent = mtopMessage.getContent();
            else {
                // 群系统消息类型
                switch (mtopMessage.getTribeSysMsgType()) {
                    case 3:
                        strContent = userName + "修改群名称为\"" + mtopMessage.getTribeInfo() + "\"";
                        break;
                    case 5:
                        strContent = userName + "修改群验证模式为\"" + mtopMessage.getTribeInfo() + "\"";
                        break;
                    case 7:
                        // Types 7, 8 and 2 also need the changer's name, and they use the raw
                        // content when that name is empty.
                        if (!TextUtils.isEmpty(oprUserName)) {
                            strContent = oprUserName + "被群主" + userName + "设置为管理员";
                        } else {
                            strContent = mtopMessage.getContent();
                        }
                        break;
                    case 8:
                        if (!TextUtils.isEmpty(oprUserName)) {
                            strContent = oprUserName + "被群主" + userName + "取消管理员";
                        } else {
                            strContent = mtopMessage.getContent();
                        }
                        break;
                    case 9:
                        strContent = "欢迎新成员" + userName + "加入群";
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(oprUserName)) {
                            strContent = userName + "请出了用户" + oprUserName;
                        } else {
                            strContent = mtopMessage.getContent();
                        }
                        break;
                    case 1:
                        strContent = userName + "退出了群聊";
                        break;
                    case 4:
                        strContent = userName + "修改了群公告";
                        break;
                    case 6:
                        strContent = userName + "修改群昵称为\"" + mtopMessage.getTribeInfo() + "\"";
                        break;
                    case 10:
                        if (!TextUtils.isEmpty(userName))
                            strContent = userName + "修改了群公告 修改群名称为\"" + mtopMessage.getTribeInfo() + "\"";
                        else
                            strContent = mtopMessage.getContent();
                        break;
                    // An unlisted type yields an empty string, not the raw content.
                    default:
                        strContent = "";
                        break;
                }
            }
        }else {
            // A YWMessage that is not a Message gets no formatting.
            strContent = message.getContent();
        }
        return strContent;
    }


    /**
     * Returns null for an empty id and "你" for the logged-in user. Other users are tried in order:
     * the tribe nickname when the showTribeMemberNick preference (default true) allows it, then
     * the contact's show name under the user's app key prefix, then the bare id from
     * ConversationIdHelper.
     */
    private static String getUserDisplayName(long tribeId, String userId, IWxCallback callback) {
        String szName = null;
        if(!TextUtils.isEmpty(userId)) {
            if(userId.equals(WXAPI.getInstance().getLongLoginUserId())) szName = "你";
            else {

                boolean showMemberNick = PrefsUtils.getBooleanOrDefault(IMChannel.c(),"showTribeMemberNick",true);
                if(showMemberNick) {
                    ITribeManager tribeMgr = WXAPI.getInstance().getWXTribeManger();
                    if (tribeMgr != null) {
                        szName = tribeMgr.getTribeShowName(tribeId, userId, callback);
                    }
                }
                if(TextUtils.isEmpty(szName)){
                    String appKey = AppKeyUtil.getPrefixForUser(userId);
                    IYWContact contact = WXAPI.getInstance().getContactService().getContactProfileInfo(ConversationIdHelper.getUserId(userId), appKey);
                    if (contact != null) {
                        szName = contact.getShowName();
                    }
                }
                if (TextUtils.isEmpty(szName)) {
                    //没有昵称时退回到用户id
                    szName = ConversationIdHelper.getUserId(userId);
                 }
                // Quoting happens after the fallbacks, so even a bare id is quoted; for example, a
                // resolved name abc becomes "abc" with the quotes included, while the current
                // user's "你" stays unquoted.
                szName = "\"" + szName + "\"";
            }
        }
        return szName;
    }
}

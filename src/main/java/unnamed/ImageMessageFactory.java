/*
 * Converts incoming channel messages into local Message objects, and pairs image messages whose
 * content is only an md5 key with image details that arrive separately. convertMsg picks a Message
 * subclass by subtype and fills the shared fields through copyMsgFields. For subtype 6 it first
 * tries the built-in GIF table, then falls back to cacheImageMessage, which either fills the
 * message from imageCache or parks it in pendingMd5Messages. buildImageMessages works the other
 * way: when details for an md5 arrive, loadMd5CacheMessages fills the parked messages or the
 * stored rows that match, or else keeps the details in imageCache. Both maps are static, so every
 * instance shares them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IImageContentMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.ITribeSysMsg;
import com.alibaba.mobileim.channel.message.card.ICardMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardMsg;
import com.alibaba.mobileim.channel.message.share.IShareMsg;
import com.alibaba.mobileim.channel.message.template.ITemplateMsg;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.CardMessage;
import com.alibaba.mobileim.lib.model.message.IGifMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.ProfileCardMessage;
import com.alibaba.mobileim.lib.model.message.ShareMessage;
import com.alibaba.mobileim.lib.model.message.SystemMessage;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.utility.IMLRUMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImageMessageFactory {
    private static final String TAG = ImageMessageFactory.class.getSimpleName();
    /**
     * Used only to open the database query in loadMd5CacheMessages.
     */
    private Context context;
    /**
     * Current user's id. It scopes the database query, and in copyMsgFields it decides the at-flag
     * rules; when it is null the at flag is copied unchanged.
     */
    private String selfId;
    /**
     * 缓存收到的md5,因为有的图片没有上传上去
     */
    private static Map<String, List<Message>> pendingMd5Messages = new IMLRUMap<String, List<Message>>();

    /**
     * 缓存md5对应的图片信息
     */
    private static Map<String, Message> imageCache = new IMLRUMap<String, Message>();

    /**
     * Parallel to gifPaths: entry i becomes the fileId parameter of the URL built from
     * gifPaths[i], so this array must be at least as long as gifPaths.
     */
    private String[] gifShortCuts = IGifMessage.GIF_SHORT_CUTS;
    private String[] gifPaths = IGifMessage.NEW_GIF_PATHS;
    /**
     * Prefix of every built-in GIF URL, shared by getGifUrl and the md5 table in getGifUrlByMd5.
     */
    private String gifBaseUrl = "http://download.example/client/gifs/";

    public ImageMessageFactory(Context context,String userId) {
        this.context = context;
        this.selfId = userId;
        // Only the shortcut table is swapped in the daily environment; gifPaths stays the same.
        // The swap happens here, before getGifUrlByMd5 can build its lazy md5 table, so that table
        // always uses the chosen shortcuts.
        if(IMChannel.e() == WXType.WXEnvType.daily){
            gifShortCuts = IGifMessage.GIF_SHORT_CUTS_DAILY;
        }
    }

    /**
     * 用图片信息补全等待该md5的消息；没有等待的消息时从数据库查询，查不到则缓存图片信息
     */
    private List<Message> loadMd5CacheMessages(String key, Message image) {
        // Uses remove rather than get: once the parked messages are filled they leave the map. A
        // second delivery for the same md5 therefore takes the database branch instead.
        List<Message> caches = pendingMd5Messages.remove(key);
        List<Message> messages;
        if (caches != null) {
            Logger.d(TAG, "getMd5CacheMsg" + key + image.getMsgId());
            for (Message msg : caches) {
                // Copies every image field from the incoming details onto each waiting message,
                // replacing the md5 key that cacheImageMessage left in its content.
                msg.setSubType(image.getSubType());
                msg.setContent(image.getContent());
                msg.setPreviewUrl(image.getImagePreUrl());
                msg.setPlayTime(image.getPlayTime());
                msg.setFileSize(image.getFileSize());
                msg.setHeight(image.getHeight());
                msg.setWidth(image.getWidth());
                // Runs after all fields are copied, so the resolution-type adjustment sees the new
                // values.
                OriginalImageUtils.reworkImageMessageBySendImageResolutionType(msg,msg);
            }
            // The returned list holds the same objects that were parked, now filled.
            messages = caches;
        } else {
            Logger.d(TAG, "getMd5CacheMsg" + key);
            // Stays empty if no stored row matches, and then the caller gets an empty list.
            messages = new ArrayList<Message>();
            Cursor c = null;
            try {
                // Looks up this user's stored messages whose content column equals the md5 key,
                // the same value cacheImageMessage writes into a message that is still waiting.
                c = ContactDbHelper.query(context,Constract.g.a, selfId, null,
                        "content=?", new String[]{key}, null);
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Each matching row becomes a new Message that gets the image fields;
                        // these objects are only returned here, not written back.
                        Message msg = new Message(c);
                        msg.setContent(image.getContent());
                        msg.setPreviewUrl(image.getImagePreUrl());
                        msg.setPlayTime(image.getPlayTime());
                        msg.setFileSize(image.getFileSize());
                        msg.setSubType(image.getSubType());
                        msg.setHeight(image.getHeight());
                        msg.setWidth(image.getWidth());
                        messages.add(msg);
                    }
                } else {
                    // Nothing is waiting for this md5 yet, so the details are kept for
                    // cacheImageMessage to apply when the md5-only message arrives.
                    imageCache.put(key, image);
                }
            } finally {
                // Runs in finally, so the cursor is closed even if building a Message from a row
                // throws.
                if (c != null) {
                    c.close();
                }
            }
        }
        return messages;
    }

    /**
     * 根据消息的md5获取对应的图片消息
     */
    public List<Message> buildImageMessages(IImageContentMsg msg) {
        Message message = new Message();
        // Subtype 4 for GIF content and 1 otherwise. This subtype is later copied onto the waiting
        // messages, so a parked subtype 6 message ends up as 1 or 4.
        if (FileUtil.isGif(msg.getContent())) {
            message.setSubType(4);
        } else {
            message.setSubType(1);
        }
        message.setPreviewUrl(msg.getImagePreUrl());
        message.setWidth(msg.getWidth());
        message.setHeight(msg.getHeight());
        message.setContent(msg.getContent());
        message.setFileSize(msg.getFileSize());
        // The md5 is the key that links these details to the messages parked by cacheImageMessage
        // or stored with that key as content.
        return loadMd5CacheMessages(msg.getMd5(), message);
    }

    /**
     * Completes an md5-only message if its image details already arrived; otherwise parks it under
     * the key until buildImageMessages supplies them. Several messages can wait on the same key.
     */
    private void cacheImageMessage(String key, Message message) {
        // Uses get, not remove: the cached details stay, so any number of later messages with the
        // same md5 are filled from them.
        Message msg = imageCache.get(key);
        if (msg != null) {
            Logger.d(TAG, "Type_MD5 imageCahce" + key);
            message.setContent(msg.getContent());
            message.setPreviewUrl(msg.getImagePreUrl());
            message.setPlayTime(msg.getPlayTime());
            message.setFileSize(msg.getFileSize());
            message.setSubType(msg.getSubType());
            message.setWidth(msg.getWidth());
            message.setHeight(msg.getHeight());
        } else {
            Logger.d(TAG, "Type_MD5 md5Cahce" + key);
            // Content keeps the md5 until the details arrive; loadMd5CacheMessages later matches
            // stored messages on exactly this value.
            message.setContent(key);
            List<Message> waitings = pendingMd5Messages.get(key);
            // Appends to an existing waiting list, or starts a one-element list for a new key.
            if (waitings != null) {
                waitings.add(message);
            } else {
                waitings = new ArrayList<Message>();
                waitings.add(message);
                pendingMd5Messages.put(key, waitings);
            }
        }
    }

    /**
     * 把接收Msg转换为本地Message
     */
    public Message convertMsg(IMsg msg, String selfName) {

        Message message = null;
        // Each case builds the Message subclass for the subtype, fills the shared fields through
        // copyMsgFields (which also copies the subtype), and then adds its own fields. Unknown
        // subtypes get a plain Message with the blob.
        switch (msg.getSubType()) {
            case 0:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                message.setBlob(msg.getBlob());
                break;
            case 1:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                IImageMsg imgMsg = (IImageMsg) msg;
                message.setPreviewUrl(imgMsg.getImagePreUrl());
                message.setFileSize(imgMsg.getFileSize());
                message.setWidth(imgMsg.getWidth());
                message.setHeight(imgMsg.getHeight());
                // Overrides the subtype 1 set by copyMsgFields, so GIF content is treated like a
                // case 4 message.
                if (FileUtil.isGif(imgMsg.getContent())) {
                    message.setSubType(4);
                }

                break;
            case 2:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                IAudioMsg auMsg = (IAudioMsg) msg;
                message.setPlayTime(auMsg.getPlayTime());
                message.setFileSize(auMsg.getFileSize());

                break;
            case 7:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                message.setBlob(msg.getBlob());
                break;
            // Same image fields as case 1, but without the GIF check, because the subtype is
            // already 4.
            case 4:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                IImageMsg contentImgMsg = (IImageMsg) msg;
                message.setPreviewUrl(contentImgMsg.getImagePreUrl());
                message.setFileSize(contentImgMsg.getFileSize());
                message.setWidth(contentImgMsg.getWidth());
                message.setHeight(contentImgMsg.getHeight());

                break;
            case 6:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                // Content here is an md5 key. A key ending in .gif is matched against the built-in
                // GIF table; a hit turns the message into subtype 4 with the full GIF URL. A miss,
                // or any other key, goes through cacheImageMessage.
                if (message.getContent() != null && message.getContent().endsWith(".gif")) {
                    String cacheUrl = getGifUrlByMd5(message.getContent());
                    if (!TextUtils.isEmpty(cacheUrl)) {
                        message.setSubType(4);
                        message.setContent(cacheUrl);
                    } else {
                        // Example: "abc.gif" with no table entry is looked up in imageCache. If
                        // details are there, the message takes their subtype and content; if not,
                        // it is parked with content "abc.gif" and keeps subtype 6.
                        cacheImageMessage(message.getContent(), message);
                    }
                } else {
                    cacheImageMessage(message.getContent(), message);
                }
                // Applies only when the incoming object also implements ISendImageMsg, and only
                // after the cache step has run.
                if (msg instanceof WXMsgSendHandler.ISendImageMsg) {
                    OriginalImageUtils.reworkImageMessageBySendImageResolutionType((WXMsgSendHandler.ISendImageMsg) msg, message);
                }
                break;
            case 8:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                IGeoMsg geoMsg = (IGeoMsg) msg;
                message.setLatitude(geoMsg.getLatitude());
                message.setLongitude(geoMsg.getLongitude());
                break;
            case 17:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                break;
            case -3:
            case -1:
                // Both -3 and -1 produce a SystemMessage. msg must implement ITribeSysMsg, or the
                // cast below throws ClassCastException.
                message = new SystemMessage();
                copyMsgFields(message, msg, selfName);
                message.setBlob(msg.getBlob());
                ITribeSysMsg siMsg = (ITribeSysMsg) msg;
                ((SystemMessage) message).setChangerId(siMsg.getChangerId());
                ((SystemMessage) message).setTribeSysMsgType(siMsg.getTribeSysMsgType());
                ((SystemMessage) message).setTribeInfo(siMsg.getTribeInfo());
                break;
            case 20:
                // msg must implement ICardMsg. All card fields are copied from it onto the
                // CardMessage.
                message = new CardMessage();
                copyMsgFields(message, msg, selfName);
                ICardMsg cMsg = (ICardMsg) msg;
                CardMessage cMessage = (CardMessage) message;
                cMessage.setCardAudioTime(cMsg.getCardAudioTime());
                cMessage.setCardAudioUrl(cMsg.getCardAudioUrl());
                cMessage.setCardHeadUrl(cMsg.getCardHeadUrl());
                cMessage.setCardId(cMsg.getCardID());
                cMessage.setCardImageUrl(cMsg.getCardImageUrl());
                cMessage.setCardMessage(cMsg.getCardMessage());
                break;
            case 52:
                // msg must implement IProfileCardMsg; its blob and profile fields are copied.
                message = new ProfileCardMessage();
                copyMsgFields(message, msg, selfName);
                ProfileCardMessage pcMessage = (ProfileCardMessage) message;
                IProfileCardMsg pcMsg = (IProfileCardMsg) msg;
                pcMessage.setBlob(pcMsg.getBlob());
                pcMessage.setProfileCardAvatarUrl(pcMsg.getProfileCardAvatarUrl());
                pcMessage.setProfileCardShowName(pcMsg.getProfileCardShowName());
                pcMessage.setProfileCardSignature(pcMsg.getProfileCardSignature());
                pcMessage.setProfileCardUserId(pcMsg.getProfileCardUserId());
                break;
            case 66:
                // Only the shared fields are copied; unlike the default case, no blob is set.
                message = new Message();
                copyMsgFields(message, msg, selfName);
                break;
            case 65:
                // The only case that checks the type before casting. A non-template msg yields
                // null, so callers of convertMsg must handle a null result.
                if (!(msg instanceof ITemplateMsg)) {
                    message = null;
                } else {
                    message = new TemplateMessage();
                    copyMsgFields(message, msg, selfName);
                    ITemplateMsg tMsg = (ITemplateMsg) msg;
                    TemplateMessage tMessage = (TemplateMessage) message;
                    tMessage.setTmpid(tMsg.getTmpid());
                    tMessage.setTmp(tMsg.getTmp());
                    tMessage.setTitle(tMsg.getTitle());
                    tMessage.setSummary(tMsg.getSummary());
                    tMessage.setIcon(tMsg.getIcon());
                    tMessage.setGroupid(tMsg.getGroupid());
                    tMessage.setGroupType(tMsg.getGroupType());
                    tMessage.setDegreeText(tMsg.getDegreeText());
                    tMessage.setDegreeType(tMsg.getDegreeType());
                    tMessage.setExpiretime(tMsg.getExpiretime());
                    tMessage.setAction(tMsg.getAction());
                    tMessage.setUsertrackArgs(tMsg.getUsertrackArgs());
                    tMessage.setData(tMsg.getData());
                    tMessage.setLayout(tMsg.getLayout());
                }
                break;
            case 55:
                // msg must implement IShareMsg; the text, link, items, image size and origin
                // fields are copied across.
                message = new ShareMessage();
                copyMsgFields(message, msg, selfName);
                IShareMsg smsg = (IShareMsg) msg;
                ShareMessage sMessage = (ShareMessage) message;
                sMessage.setText(smsg.getText());
                sMessage.setLink(smsg.getLink());
                sMessage.setShareMsgItems(smsg.getShareMsgItems());
                sMessage.setShareMsgSubtype(smsg.getShareMsgSubtype());
                sMessage.setTitle(smsg.getTitle());
                sMessage.setImage(smsg.getImage());
                sMessage.setSnsId(smsg.getSnsId());
                sMessage.setFeedId(smsg.getFeedId());
                sMessage.setFrom(smsg.getFrom());
                sMessage.setImgHeight(smsg.getImgHeight());
                sMessage.setImgWidth(smsg.getImgWidth());
                sMessage.setOriginalType(smsg.getOriginalType());
                break;
            default:
                message = new Message();
                copyMsgFields(message, msg, selfName);
                message.setBlob(msg.getBlob());
                break;
        }
        // Null only in the subtype 65 case; every other path returns a new message.
        return message;
    }

    private void copyMsgFields(Message message, IMsg msg, String selfName) {
        message.setSubType(msg.getSubType());
        message.setAuthorId(msg.getAuthorId());
        // The author name is the caller's selfName, whoever the author is.
        message.setAuthorName(selfName);
        message.setContent(msg.getContent());
        message.setMsgId(msg.getMsgId());
        message.setTime(msg.getTime());
        message.setMsgReadStatus(msg.getMsgReadStatus());
        message.setFrom(msg.getFrom());
        message.setSecurity(msg.getSecurity());
        message.setSecurityTips(msg.getSecurityTips());
        // The ex-info map is stored first. Then, if it has a feedback_info JSON string, its
        // parent_id supplies parentId; for example {"parent_id":"123"} gives parentId 123. Bad
        // JSON or a non-numeric id is caught and printed, which leaves parentId unset but keeps
        // the stored map.
        Map<String, String> inExInfo = msg.getMsgExInfo();
        if (inExInfo != null) {
            try {
				message.setMsgExInfo(inExInfo);
				String feedbackinfo = inExInfo.get("feedback_info");
				if(!TextUtils.isEmpty(feedbackinfo)){
					JSONObject feedbackObj = new JSONObject(feedbackinfo);
					String parentId = feedbackObj.optString("parent_id");
					if(!TextUtils.isEmpty(parentId)){
                        message.setParentId(Long.parseLong(parentId));
                    }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        if (selfId == null) {
            message.setAtFlag(msg.getAtFlag());
        }else if (!message.getAuthorId().equals(selfId)){
            boolean atContainsMe = false;
            // A match is any map in the list holding selfId or its short form as a value. Without
            // a list, the content is searched for "@", then selfId from index 8 on, then a space.
            if(msg.getAtMemberList() != null){
                for(HashMap<String,String> map : msg.getAtMemberList()){
                    String util = ConversationIdHelper.getShortUserId(selfId);
                    if((map.containsValue(selfId) || map.containsValue(util))){
                        atContainsMe = true;
                    }
                }
            }else{
                atContainsMe = msg.getContent().contains("@" + selfId.substring(8) + " ");
            }
            if((msg.getAtFlag() == 1 && atContainsMe) || msg.getAtFlag() == 2){
                message.setAtFlag(msg.getAtFlag());
            }else {
                message.setAtFlag(0);
            }
        }else if (message.getAuthorId().equals(selfId)){
            message.setAtFlag(msg.getAtFlag());
            message.setHasSend(YWMessageType.SendState.sended);
        }
        message.setDirection(msg.getDirection());
        message.setIsAtMsgAck(msg.isAtMsgAck());
        message.setAtMsgHasRead(msg.isAtMsgHasRead());
        message.setAtMsgAckSendId(msg.getAtMsgAckUid());
        message.setAtMsgAckUUid(msg.getAtMsgAckUUid());
    }

    /**
     * Builds the URL for table index type from gifBaseUrl, gifPaths[type] and gifShortCuts[type],
     * in the same format the md5 table hashes. It returns null when either table is missing or
     * type is negative.
     */
    private String getGifUrl(int type) {
        String url = null;
        if (gifPaths != null && gifShortCuts != null && type >= 0 && type <= gifPaths.length) {
            StringBuilder result = new StringBuilder(64);
            result.append(gifBaseUrl).append(gifPaths[type]).append("?type=1&suffix=gif&width=80&height=80&fileId=")
                    .append(gifShortCuts[type]);
            url = result.toString();
        }
        return url;
    }

    /**
     * Built lazily: entry i is the md5 of the URL for index i plus ".gif", the form compared
     * against a subtype 6 content key.
     */
    private String[] gifMd5s;

    private String getGifUrlByMd5(String md5) {
        String result = null;
        // Built once per instance on first use. gifShortCuts no longer changes after the
        // constructor, so the table does not go stale.
        if (gifMd5s == null && gifPaths != null && gifShortCuts != null) {
            gifMd5s = new String[gifPaths.length];
            int length = gifPaths.length;
            for (int i = 0; i < length; i++) {
                StringBuilder url = new StringBuilder(64);
                url.append(gifBaseUrl).append(gifPaths[i]).append("?type=1&suffix=gif&width=80&height=80&fileId=")
                        .append(gifShortCuts[i]);
                gifMd5s[i] = FileUtil.md5(url.toString()) + ".gif";
            }
        }
        if (gifMd5s != null) {
            int length = gifMd5s.length;
            for (int i = 0; i < length; i++) {
                // Linear scan in which the first match wins; its index rebuilds the URL. The
                // result is null when no entry matches or the table could not be built.
                if (gifMd5s[i].equals(md5)) {
                    result = getGifUrl(i);
                    break;
                }
            }
        }
        return result;
    }
}
